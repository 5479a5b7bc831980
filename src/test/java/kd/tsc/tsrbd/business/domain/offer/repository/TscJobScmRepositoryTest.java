package kd.tsc.tsrbd.business.domain.offer.repository;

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
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class TscJobScmRepositoryTest {

    private final TscJobScmRepository repository = TscJobScmRepository.getInstance();

    @BeforeEach
    void setUp() {
        MemoryStore.clear();
        RequestContext.set(new RequestContext());
        DynamicObject family = row("hbjm_jobfamilyhr", "id", 21L, "jobseq", 11L);
        save(row("hbjm_jobclassscm", "jobscm", 1L, "jobfamily", family,
                "jobclass", row("hbjm_jobclasshr", "id", 31L, "name", "后端", "enable", "1", "initstatus", "2")));
        save(row("hbjm_jobclassscm", "jobscm", 1L, "jobfamily", family,
                "jobclass", row("hbjm_jobclasshr", "id", 32L, "name", "前端", "enable", "0", "initstatus", "2")));
        save(row("hbjm_jobclassscm", "jobscm", 1L, "jobfamily", family,
                "jobclass", row("hbjm_jobclasshr", "id", 33L, "name", "预置", "enable", "1", "initstatus", "1")));
        save(row("hbjm_jobseqscm", "jobscm", 1L, "enable", "1", "index", 2, "name", "销售"));
        save(row("hbjm_jobseqscm", "jobscm", 1L, "enable", "1", "index", 1, "name", "研发"));
        save(row("hbjm_jobseqscm", "jobscm", 1L, "enable", "0", "index", 0, "name", "停用"));
    }

    private static DynamicObject row(String entity, Object... keyValues) {
        DynamicObject row = new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        return row;
    }

    private static void save(DynamicObject row) {
        new HRBaseServiceHelper(row.getDataEntityType().getName()).saveOne(row);
    }

    private static List<Long> classIds(DynamicObject[] rows) {
        return Arrays.stream(rows).map(row -> row.getLong("jobclass")).sorted().collect(Collectors.toList());
    }

    @Test
    void classesOfSchemeFamilyAndSequence() {
        List<Long> families = Collections.singletonList(21L);
        assertEquals(Arrays.asList(31L, 32L, 33L), classIds(repository.queryJobClassScm(1L, 11L, 21L, true)));
        assertEquals(Arrays.asList(31L, 33L), classIds(repository.queryJobClassScm(1L, 11L, 21L, false)));
        assertEquals(Arrays.asList(31L, 32L), classIds(repository.queryJobClassScm(
                Collections.singletonList(1L), Collections.singletonList(11L), families, true)));
        DynamicObject[] enabled = repository.queryJobClassScm(1L, families, false);
        assertEquals(Arrays.asList(31L), classIds(enabled));
        assertEquals("后端", enabled[0].getString("jobclass.name"));
        assertEquals(Collections.emptyList(), classIds(repository.queryJobClassScm(2L, families, true)));
    }

    @Test
    void enabledSequencesInOrderAndSchemeInfo() {
        assertEquals(Arrays.asList("研发", "销售"), Arrays.stream(repository.queryJobSeqScmByScmId(1L))
                .map(row -> row.getString("name")).collect(Collectors.toList()));
        DynamicObject grade = row("hbjm_jobgradescmhr", "number", "GS");
        save(grade);
        assertEquals("GS", repository.queryGradeBaseInfoById(grade.getLong("id")).getString("number"));
    }
}
