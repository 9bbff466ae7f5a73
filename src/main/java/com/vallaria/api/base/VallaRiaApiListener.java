/*
 * Receives the outcome of an API call, tagged with the caller's request code, as a parsed success,
 * a parsed failure or a thrown error.
 */
package com.vallaria.api.base;

import com.vallaria.api.responses.VallaRiaApiResponse;

/** <p>Listener interface for VallaRiaApiObserver results </p>
 *
 */
public interface VallaRiaApiListener {

    void onVallaRiaApiSuccess( int requestCode, VallaRiaApiResponse response );
    void onVallaRiaApiFailure( int requestCode, VallaRiaApiResponse response );
    void onVallaRiaApiError( int requestCode, Throwable t );
}
