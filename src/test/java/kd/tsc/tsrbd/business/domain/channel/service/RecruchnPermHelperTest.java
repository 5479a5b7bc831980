/*
 * Checks RecruchnPermHelper's permission queries and denial tips for user 7 in org 100, the
 * identity set into RequestContext before each test. Permissions are granted through
 * PermissionServiceHelper per user, org, entity and permission item. The assertions show which
 * grant org satisfies each query.
 */
package kd.tsc.tsrbd.business.domain.channel.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.ServiceRegistry;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

class RecruchnPermHelperTest {

    /**
     * The helper is taken from getInstance, and each test sets up the context it is queried under.
     */
    private final RecruchnPermHelper helper = RecruchnPermHelper.getInstance();

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
        ServiceRegistry.clear();
        RequestContext context = new RequestContext();
        context.setCurrUserId(7L);
        context.setOrgId(100L);
        RequestContext.set(context);
    }

    @Test
    void channelPermissionsHoldOnlyWhereGranted() {
        // Nothing is granted yet, so the check fails.
        assertFalse(helper.verifyChannelPerm("edit"));
        // An edit grant in the current org 100 makes "edit" hold on the channel, but not "view".
        PermissionServiceHelper.grant(7L, 100L, "tsrbd_recruchnlnm", RecruchnPermHelper.MODIFY_PERM);
        // A grant in org 0 satisfies the contact check made for current org 100.
        PermissionServiceHelper.grant(7L, 0L, "tsrbd_channelcontact", RecruchnPermHelper.QUERY_PERM);
        // This grant is in org 200. verifyChannelAccountPerm does not find it, while verifyHasPerm
        // given org 200 does.
        PermissionServiceHelper.grant(7L, 200L, "tsrbd_channelaccount", RecruchnPermHelper.QUERY_PERM);
        assertTrue(helper.verifyChannelPerm("edit"));
        assertFalse(helper.verifyChannelPerm("view"));
        assertTrue(helper.verifyChannelContactPerm("view"));
        assertFalse(helper.verifyChannelAccountPerm("view"));
        assertTrue(helper.verifyHasPerm("tsrbd_channelaccount", "view", 200L));
        assertFalse(helper.verifyChannelContractPerm("view"));
        assertTrue(helper.verifyChannelContractPerm("delete"));
    }

    @Test
    void tipsNameTheEntityAndThePermission() {
        assertEquals("无“渠道账号”的“查看”权限，请联系管理员。", helper.getChannelAccountViewTip());
        assertEquals("无“招聘渠道”的“编辑”权限，请联系管理员。", helper.getRecruitChnEditTip());
    }
}
