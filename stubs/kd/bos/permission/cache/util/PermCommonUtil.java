// Stand-in for the Kingdee platform's permission utilities: a saved filter condition as a query filter; the org view of an org field.
package kd.bos.permission.cache.util;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.orm.query.QFilter;

public class PermCommonUtil {

    /** The condition's rows joined in order; a condition without rows matches every row. */
    public static QFilter getQFilterFromFilterCondition(MainEntityType entityType, FilterCondition condition) {
        QFilter result = null;
        for (SimpleFilterRow row : condition.getFilterRow()) {
            String cp = row.getCompareType().trim().toLowerCase();
            Object value = cp.endsWith("in") ? row.getValue() : row.getValue().isEmpty() ? null : row.getValue().get(0);
            QFilter filter = new QFilter(row.getFieldName(), cp, value);
            if (result == null) {
                result = filter;
            } else if ("or".equalsIgnoreCase(row.getLogic())) {
                result.or(filter);
            } else {
                result.and(filter);
            }
        }
        return result == null ? new QFilter("1", "=", "1") : result;
    }

    /** Every org field is checked in the administrative org view. */
    public static String getPermOrgViewSchemeByOrgField(MainEntityType entityType, String orgFieldKey) {
        // Fixed "01" whatever the entity or field; the platform resolves the scheme per org field.
        return "01";
    }
}
