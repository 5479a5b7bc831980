/*
 * Checks TscJobScmRepository's queries for the job classes and job sequences that belong to a job
 * scheme, using rows built with the shared save helper. Setup stores family 21 in sequence 11. It
 * links three classes to scheme 1 with different enable and initstatus values, and saves three
 * sequence rows with different indexes and enable flags.
 */
package kd.tsc.tsrbd.business.domain.offer.repository;

import static kd.tsc.tsrbd.business.domain.offer.service.helper.OfferTemplateHelperTest.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;

class TscJobScmRepositoryTest {

    private final TscJobScmRepository repository = TscJobScmRepository.getInstance();
    private final List<Long> family = Collections.singletonList(21L);

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
        RequestContext.set(new RequestContext());
        DynamicObject familyRow = save("hbjm_jobfamilyhr", "id", 21L, "jobseq", 11L);
        // Each triple holds class id, enable and initstatus: 31 is enabled with status 2, 32 is
        // disabled with status 2, and 33 is enabled with status 1.
        String[][] classes = {{"31", "1", "2"}, {"32", "0", "2"}, {"33", "1", "1"}};
        for (String[] jobClass : classes) {
            save("hbjm_jobclassscm", "jobscm", 1L, "jobfamily", familyRow, "jobclass", save("hbjm_jobclasshr",
                    "id", Long.valueOf(jobClass[0]), "name", "C" + jobClass[0], "enable", jobClass[1], "initstatus", jobClass[2]));
        }
        // Indexes are saved out of order and one row is disabled, so the sequence query is
        // expected to drop the disabled row and sort by index, giving 研发 (1) then 销售 (2).
        save("hbjm_jobseqscm", "jobscm", 1L, "enable", "1", "index", 2, "name", "销售");
        save("hbjm_jobseqscm", "jobscm", 1L, "enable", "1", "index", 1, "name", "研发");
        save("hbjm_jobseqscm", "jobscm", 1L, "enable", "0", "index", 0, "name", "停用");
    }

    private static String classes(DynamicObject[] rows) {
        return Arrays.stream(rows).map(row -> row.getString("jobclass.name")).collect(Collectors.joining(","));
    }

    @Test
    void classesOfSchemeFamilyAndSequence() {
        // With true all three classes come back; with false the disabled class 32 drops out.
        assertEquals("C31,C32,C33", classes(repository.queryJobClassScm(1L, 11L, 21L, true)));
        assertEquals("C31,C33", classes(repository.queryJobClassScm(1L, 11L, 21L, false)));
        // The list overload keeps 31 and 32 and drops 33, the only class with initstatus 1.
        assertEquals("C31,C32", classes(repository.queryJobClassScm(Collections.singletonList(1L), Collections.singletonList(11L), family, true)));
        // This overload with false returns only 31, the one class that is both enabled and has
        // initstatus 2.
        assertEquals("C31", classes(repository.queryJobClassScm(1L, family, false)));
        // Scheme 2 has no classes, so the array is empty and joins to an empty string.
        assertEquals("", classes(repository.queryJobClassScm(2L, family, true)));
    }

    @Test
    void enabledSequencesInOrderAndSchemeInfo() {
        assertEquals("研发,销售", Arrays.stream(repository.queryJobSeqScmByScmId(1L))
                .map(row -> row.getString("name")).collect(Collectors.joining(",")));
        DynamicObject grade = save("hbjm_jobgradescmhr", "number", "GS");
        assertEquals("GS", repository.queryGradeBaseInfoById(grade.getLong("id")).getString("number"));
    }
}
