/*
 * Looks up interviewer files in tsrbd_intverfile and their tsrbd_intverfileentry rows through two
 * shared HRBaseServiceHelper instances, and hands out one lazily created instance of this class.
 * Lookups by id or number return full file objects. The list-based lookups return only id and user
 * id and pass through the time filter built below. That filter keeps files whose entry expire time
 * is not earlier than the moment it was built and whose entry flag is "1". The filter builders are
 * public so other queries can reuse them, and isInterviewer applies the same filter to a single
 * user.
 */
package kd.tsc.tsrbd.business.domain.intvfile;

import java.time.LocalDateTime;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;

public class IntvFileHelper {
    public static final Log log = LogFactory.getLog(IntvFileHelper.class);
    /**
     * Entry-level helper, used only by getFistEnableFile; the other lookups read through the file
     * helper above.
     */
    private static final HRBaseServiceHelper INTV_FILE = new HRBaseServiceHelper("tsrbd_intverfile");
    private static final HRBaseServiceHelper INTV_FILE_ENTRY = new HRBaseServiceHelper("tsrbd_intverfileentry");
    /**
     * 使用静态内部类的方式实现单例模式的好处在于：
     * 1.线程安全：静态内部类只会在第一次被调用时加载一次，因此是线程安全的；
     * 2.懒加载：只有当我们第一次访问单例实例时，静态内部类才会被加载，避免了不必要的资源浪费；
     * 3.高效：避免了getInstance()方法中的同步代码块，因此具有很高的性能。
     * 注意：Holder类必须是static的，否则它就不能在Singleton类加载时不初始化。
     * 另外，Holder类必须是private的，这样外部就不能直接访问它，也就不能创建另外的Singleton实例。
     */
    private static class IntvFileHelperHolder {
        private static final IntvFileHelper INSTANCE = new IntvFileHelper();
    }

    /**
     * The private constructor leaves getInstance as the only way to get the helper; the instance
     * has no fields, so all data access goes through the static helpers.
     */
    private IntvFileHelper() {
    }

    public static IntvFileHelper getInstance() {
        return IntvFileHelperHolder.INSTANCE;
    }

    /**
     * Loads full file records by primary key; the result is the file objects themselves, not user
     * objects.
     */
    public DynamicObject[] getUserByFileId(Object[] intvFileIds) {
        return INTV_FILE.loadDynamicObjectArray(intvFileIds);
    }

    public DynamicObject[] getUserByFileNumber(Object[] intvFileNumbers) {
        // The number field is matched with an in condition, so every file whose number appears in
        // the array is returned.
        QFilter[] qFilters = (new QFilter("number", "in", intvFileNumbers)).toArray();
        return INTV_FILE.loadDynamicObjectArray(qFilters);
    }

    public DynamicObject getIntverFileByUserId(Long userId) {
        // No time filter is applied here, so an expired interviewer's file still matches; queryOne
        // returns one record for the user.
        return INTV_FILE.queryOne(new QFilter[]{new QFilter("user.id", "=", userId)});
    }

    public DynamicObject[] getIntverFileByUserId(List<Long> userIds) {
        // Only id and user id (aliased userid) are read, and only files passing the time filter
        // are returned.
        return INTV_FILE.queryOriginalArray("id,user.id userid", new QFilter[]{new QFilter("user.id", "in", userIds), getIntverTimeFilter()});
    }

    public DynamicObject[] getIntverFileById(List<Long> ids) {
        return INTV_FILE.queryOriginalArray("id,user.id userid", new QFilter[]{new QFilter("id", "in", ids), getIntverTimeFilter()});
    }

    /**
     * 获取面试官查询时间条件
     *
     * @return
     */
    public QFilter getIntverTimeFilter() {
        // LocalDateTime.now() is captured when the filter is built, so a filter kept and reused
        // later still compares against that earlier moment.
        return new QFilter("tsrbd_intverfileentry.expiretime", ">=", LocalDateTime.now()).and(new QFilter("tsrbd_intverfileentry.entryenable", "=", "1"));
    }

    /**
     * 获取面试官有效截止时间不小于现在的面试官档案
     *
     * @return
     */
    public QFilter getIntverEntryTimeFilter() {
        // Same expiry test as getIntverTimeFilter, but the flag is read from the entry field
        // enable instead of entryenable.
        return new QFilter("tsrbd_intverfileentry.expiretime", ">=", LocalDateTime.now()).and(new QFilter("tsrbd_intverfileentry.enable", "=", "1"));
    }

    /**
     * 获取面试官查询时间条件
     *
     * @return
     */
    public QFilter getIntverF7TimeFilter() {
        // Same expiry and flag test, written against the tssrm_intverfilef7entry path so it fits
        // queries on that entity.
        return new QFilter("tssrm_intverfilef7entry.expiretime", ">=", LocalDateTime.now()).and(new QFilter("tssrm_intverfilef7entry.entryenable", "=", "1"));
    }

    /**
     * 获取面试官查询时间条件
     *
     * @return
     */
    public QFilter getIntverF7TimeFilterTSRF() {
        // Same test again for the tsrf_intverfilef7entry path.
        return new QFilter("tsrf_intverfilef7entry.expiretime", ">=", LocalDateTime.now()).and(new QFilter("tsrf_intverfilef7entry.entryenable", "=", "1"));
    }


    public DynamicObject getFistEnableFile(long fileId) {
        QFilter intverFileFilter = new QFilter("intverfile.id", "=", fileId);
        // Entries are sorted by efftime ascending and only one row is fetched, so the valid entry
        // with the earliest effective time wins; only its id is loaded.
        DynamicObject[] lastExpireData = INTV_FILE_ENTRY.query("id", new QFilter[]{getIntverEntryTimeFilter(), intverFileFilter}, "efftime asc", 1);

        // Returns null when the file has no entry that passes the entry filter.
        if (!HRArrayUtils.isEmpty(lastExpireData)) {
            return lastExpireData[0];
        }
        return null;
    }

    /**
     * 判断当前用户是否为面试官
     *
     * @param userId
     * @return
     */
    public boolean isInterviewer(Long userId) {
        // isExists loads no data; it is true only when the user has a file that passes the time
        // filter.
        return INTV_FILE.isExists(getIntverTimeFilter().and(new QFilter("user.id", "=", userId)));
    }
}
