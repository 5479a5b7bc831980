package kd.tsc.tsrbd.business.domain.process.service.config.modal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class CacheModalBuilderImplTest {

    @Test
    void buildsTheCacheModal() {
        CacheModal modal = new CacheModalBuilderImpl().parentEntry("entryentity").subParent("subentryentity")
                .baseDataField("rqmtstg").leftEntryBo("tsrbd_recrustgnew").leftEntryBoName("name")
                .properties(Arrays.asList("id", "name")).create();
        assertEquals(Arrays.asList("entryentity", "subentryentity", "rqmtstg", "tsrbd_recrustgnew", "name"),
                Arrays.asList(modal.getParentEntry(), modal.getSubEntry(), modal.getBaseDataField(),
                        modal.getLeftEntryBo(), modal.getLeftEntryBoName()));
        assertEquals(Arrays.asList("id", "name"), modal.getProperties());
    }
}
