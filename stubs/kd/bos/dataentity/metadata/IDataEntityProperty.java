// Stand-in for the Kingdee platform's entity property metadata.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {

    String getName();

    LocaleString getDisplayName();

    Class<?> getPropertyType();

    Object getValue(Object dataEntity);

    boolean isEmpty(Object dataEntity);
}
