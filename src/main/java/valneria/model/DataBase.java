/*
 * Shared Title, Icon and ID, tagged with same-named @JsonField keys; observable for data binding
 * and Serializable.
 */
package valneria.model;

import java.io.Serializable;

import androidx.databinding.BaseObservable;
import json.JsonField;

public class DataBase extends BaseObservable implements Serializable {
    @JsonField("Title")
    public String Title;
    @JsonField("Icon")
    public String Icon;
    @JsonField("ID")
    public int ID;
}
