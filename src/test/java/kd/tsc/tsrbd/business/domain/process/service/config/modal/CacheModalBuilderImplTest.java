/*
 * Checks that each fluent setter of CacheModalBuilderImpl lands on the matching CacheModal getter
 * after create: subParent feeds getSubEntry, and the properties list keeps its order.
 */
package kd.tsc.tsrbd.business.domain.process.service.config.modal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class CacheModalBuilderImplTest {

    @Test
    void buildsTheCacheModal() {
        // Every setter returns the builder, so the whole chain ends in one create call.
        CacheModal modal = new CacheModalBuilderImpl().parentEntry("entryentity").subParent("subentryentity")
                .baseDataField("rqmtstg").leftEntryBo("tsrbd_recrustgnew").leftEntryBoName("name")
                .properties(List.of("id", "name")).create();
        assertEquals(List.of("entryentity", "subentryentity", "rqmtstg", "tsrbd_recrustgnew", "name"),
                List.of(modal.getParentEntry(), modal.getSubEntry(), modal.getBaseDataField(),
                        modal.getLeftEntryBo(), modal.getLeftEntryBoName()));
        assertEquals(List.of("id", "name"), modal.getProperties());
    }
}
