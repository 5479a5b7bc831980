// Stand-in for the Kingdee platform's entity property: a named field of a map-backed row, read from metadata.
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {

    private String name;
    private LocaleString displayName;
    private Class<?> propertyType = String.class;
    private boolean mustInput;
    private String mustInputCondition;

    public DynamicProperty() {
    }

    public DynamicProperty(String name, LocaleString displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LocaleString getDisplayName() {
        return displayName;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    public Class<?> getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(Class<?> propertyType) {
        this.propertyType = propertyType;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public String getMustInputCondition() {
        return mustInputCondition;
    }

    public void setMustInputCondition(String mustInputCondition) {
        this.mustInputCondition = mustInputCondition;
    }

    /** The stored value, or the type's default (0, "", false, empty rows) when none is stored, as a new row has. */
    public Object getValue(Object dataEntity) {
        Object value = ((DynamicObject) dataEntity).get(name);
        if (value != null) {
            return value;
        }
        if (propertyType == Integer.class) {
            return 0;
        } else if (propertyType == Long.class) {
            return 0L;
        } else if (propertyType == BigDecimal.class) {
            return BigDecimal.ZERO;
        } else if (propertyType == Boolean.class) {
            return Boolean.FALSE;
        } else if (propertyType == String.class) {
            return "";
        } else if (propertyType == DynamicObjectCollection.class) {
            return new DynamicObjectCollection();
        }
        return null;
    }

    /** Empty as a must-input check sees it: nothing, blank text, zero, no rows. */
    public boolean isEmpty(Object dataEntity) {
        Object value = getValue(dataEntity);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof String) {
            return ((String) value).trim().isEmpty();
        } else if (value instanceof Number) {
            return new BigDecimal(value.toString()).signum() == 0;
        } else if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        return value == null;
    }
}
