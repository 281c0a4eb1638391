package androidx.databinding;

/**
 * The mapper DataBindingUtil creates (the data-binding plugin generates this class): it hands every
 * lookup to the app's own mapper, which lists the binding layouts.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.lib.valneria.DataBinderMapperImpl());
    }
}
