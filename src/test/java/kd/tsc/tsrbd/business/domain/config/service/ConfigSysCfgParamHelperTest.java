/*
 * Tests the two lookups of ConfigSysCfgParamHelper against an in-memory store. getSystemParameter
 * returns the value of a "tsrbd_syscfgparam" row found by number, and only rows that are both
 * enabled ("1") and audited ("C") count. getTSRBDSystemParameter reads application parameters
 * saved through SystemParamServiceHelper. Without an org id it reads them for the root
 * organization of structure view 24; with an org id it reads them for that org.
 */
package kd.tsc.tsrbd.business.domain.config.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

class ConfigSysCfgParamHelperTest {

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
    }

    /**
     * Takes alternating field names and values, so values needs an even length; an odd count fails
     * at values[i + 1]. The row is saved at once, and returning it lets callers use its generated
     * primary key.
     */
    private static DynamicObject row(String entity, Object... values) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
        return row;
    }

    private static void saveAppParameter(Long orgId, Map<String, Object> params) {
        AppParam appParam = new AppParam();
        // Every parameter set here is saved under the same application id, so the sets differ only
        // by org id.
        appParam.setAppId("1NQE0WQWLLZ=");
        appParam.setOrgId(orgId);
        SystemParamServiceHelper.saveAppParameter(appParam, params);
    }

    @Test
    void systemParameterComesFromEnabledAuditedRows() {
        row("tsrbd_syscfgparam", "number", "maxresume", "value", "50", "enable", "1", "audit", "C");
        row("tsrbd_syscfgparam", "number", "draft", "value", "1", "enable", "1", "audit", "A");
        row("tsrbd_syscfgparam", "number", "off", "value", "1", "enable", "0", "audit", "C");

        assertEquals("50", ConfigSysCfgParamHelper.getSystemParameter("maxresume"));
        // A row in audit state "A" is not found, nor is a disabled row, nor an empty number; each
        // gives null.
        assertNull(ConfigSysCfgParamHelper.getSystemParameter("draft"));
        assertNull(ConfigSysCfgParamHelper.getSystemParameter("off"));
        assertNull(ConfigSysCfgParamHelper.getSystemParameter(""));
    }

    @Test
    void appParameterIsReadForTheRootOrgOfView24() {
        DynamicObject root = row("bos_org", "name", "Group");
        row("bos_org_structure", "view", 24L, "org", root.getPkValue());
        row("bos_org_structure", "view", 24L, "org", 900L, "parent", root.getPkValue());
        // Org 800 sits in view 1 and saves whitelist FALSE. Reading TRUE below shows that only the
        // view-24 root is consulted.
        row("bos_org_structure", "view", 1L, "org", 800L);
        Map<String, Object> params = new HashMap<>();
        params.put("whitelist", Boolean.TRUE);
        params.put("blank", "");
        saveAppParameter((Long) root.getPkValue(), params);
        saveAppParameter(800L, Map.of("whitelist", Boolean.FALSE));

        assertEquals(Boolean.TRUE, ConfigSysCfgParamHelper.getTSRBDSystemParameter("whitelist"));
        // A parameter saved as an empty string comes back as null.
        assertNull(ConfigSysCfgParamHelper.getTSRBDSystemParameter("blank"));
        // Org 900 has no parameters of its own, so the org-id overload returns null even though
        // its parent has whitelist set; nothing is inherited.
        assertNull(ConfigSysCfgParamHelper.getTSRBDSystemParameter(900L, "whitelist"));
    }
}
