/*
 * Base for feed sections, holding the Templates, Title, ItemTypeId and Index keys. It has no
 * getters, so Gson only writes these values.
 */
package com.vallaria.api.pojo.sections;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

abstract class Section
{

    @SerializedName("Templates")
    @Expose
    private List<Integer> templates;
    /**
     * Title and itemTypeId keep these defaults when the JSON omits them, because Gson sets only
     * the keys that are present.
     */
    @SerializedName("Title")
    @Expose
    private String   title = "";
    @SerializedName("ItemTypeId")
    @Expose
    private Integer  itemTypeId = 0;
    @SerializedName("Index")
    @Expose
    private Integer  index;

}
