/*
 * Holds a response's success code and list of data items, read through two getters.
 */
package app.core;

import java.util.List;

public class ApiResponse {

    /**
     * Starts as null, so getData returns null unless a value is assigned.
     */
    @ExposedField
    @JsonName("data")
    private List<DataItem> data = null;
    @ExposedField
    @JsonName("success")
    private Integer success;

    public Integer getSuccess() {
        return success;
    }

    public List<DataItem> getData() {
        return data;
    }


}
