/*
 * Ties each post-assignment mode code to the name of the offer field that holds its value.
 */
package kd.tsc.tsrbd.common.enums;

/**
 * 岗位设置方式：按岗位、按标准岗位或按职位，各对应offer上承载该值的字段
 */
public enum PostAssignModeEnum {

    POSITION("1", "peposition"),
    STANDARD_POSITION("2", "pestdposition"),
    JOB("3", "pejob");

    private final String id;
    private final String postField;

    PostAssignModeEnum(String id, String postField) {
        this.id = id;
        this.postField = postField;
    }

    public String getId() {
        return id;
    }

    public String getPostField() {
        return postField;
    }

    /**
     * 按设置方式取岗位字段，未知方式取岗位字段peposition
     */
    public static String getPostFieldForId(String id) {
        // Linear search over the three modes; mode.id.equals(id) also accepts null. "2" gives
        // pestdposition, while null or "9" falls through to peposition.
        for (PostAssignModeEnum mode : values()) {
            if (mode.id.equals(id)) {
                return mode.postField;
            }
        }
        return POSITION.postField;
    }
}
