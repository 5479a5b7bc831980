/*
 * Reads, replaces and deletes the operate-button and field configuration rows of recruitment
 * processes. The save methods delete a process's existing rows before inserting the new ones, so
 * each call replaces the whole set. The query methods fetch either built-in default rows or a
 * process's own rows by stage. getOperateConfig and getFieldConfig choose between the two by
 * whether a stage id is given.
 */
package kd.tsc.tsrbd.business.domain.process.helper;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

/**
 * @ClassName ProcessConfigModalHelper
 */
public class ProcessConfigModalHelper {

	//保存操作按钮的流程定义配置
	public static void saveOperateConfig(List<Map<String, Object>> result, Long processId) {
		// Every existing operate row of this process is removed first, so rows left out of result
		// are gone after the save.
		QFilter qFilter = new QFilter("rqmtproc", QCP.equals, processId);
		HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsrbd_opercfgresult");
		helper.deleteByFilter(new QFilter[]{qFilter});
		MainEntityType entityType = EntityMetadataCache.getDataEntityType("tsrbd_opercfgresult");
		List<DynamicObject> saveList = Lists.newArrayListWithExpectedSize(result.size());
		Set<String> ignoreKeys = ProcessServiceHelper.getIgnoreKeys();
		for (Map<String, Object> map : result) {
			DynamicObject operateConfigDy = new DynamicObject(entityType);
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				String key = entry.getKey();
				Object value = entry.getValue();
				//排除的忽略字段字段
				if (ignoreKeys.contains(key)) {
					continue;
				}
				operateConfigDy.set(key, value);
			}
			// Set after copying the map, so the row always belongs to processId even if the map
			// carried its own rqmtproc.
			operateConfigDy.set("rqmtproc", processId);
			saveList.add(operateConfigDy);
		}
		// All rows go in one save call; an empty result leaves the process with no operate rows.
		helper.save(saveList.toArray(new DynamicObject[0]));
	}

	//保存字段的流程定义配置
	public static void saveFieldConfig(List<Map<String, Object>> result, Long processId) {
		// Works like saveOperateConfig, against the field configuration entity.
		HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsrbd_fieldcfgresult");
		QFilter qFilter = new QFilter("rqmtproc", QCP.equals, processId);
		helper.deleteByFilter(new QFilter[]{qFilter});
		MainEntityType entityType = EntityMetadataCache.getDataEntityType("tsrbd_fieldcfgresult");
		List<DynamicObject> saveList = Lists.newArrayListWithExpectedSize(result.size());
		Set<String> ignoreKeys = ProcessServiceHelper.getIgnoreKeys();
		for (Map<String, Object> map : result) {
			DynamicObject operateConfigDy = new DynamicObject(entityType);
			for (Map.Entry<String, Object> entry : map.entrySet()) {
				String key = entry.getKey();
				Object value = entry.getValue();
				//排除的忽略字段字段
				if (ignoreKeys.contains(key)) {
					continue;
				}
				operateConfigDy.set(key, value);
			}
			operateConfigDy.set("rqmtproc", processId);
			saveList.add(operateConfigDy);
		}
		helper.save(saveList.toArray(new DynamicObject[0]));
	}

	/**
	 * 获取内置的操作按钮配置 动态对象数组
	 *
	 * @param stgTypIds 招聘阶段类型
	 */
	public static DynamicObject[] getRecTypeOperateConfig(List<Long> stgTypIds) {
		// Default operate rows are picked by their config entry being tsrbd_recrustgtyp, and are
		// returned ordered by operate.
		QFilter filter = new QFilter("configentry", QCP.equals, "tsrbd_recrustgtyp");
		// A null list applies no stage-type restriction, so defaults for every stage type come
		// back.
		Optional.ofNullable(stgTypIds).ifPresent( idList -> filter.and(new QFilter("recrustgtyp", QCP.in, idList)));
		HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsrbd_opercfgresult");
		return helper.query("configentry, operate, recrustgtyp, rqmtproc, recrustg, islistdisplay", new QFilter[]{filter}, "operate");
	}

	/**
	 * 获取内置的字段配置 动态对象数组
	 *
	 * @param stgTypIds 招聘阶段类型
	 */
	public static DynamicObject[] getRecTypeFieldConfig(List<Long> stgTypIds) {
		// Default field rows are instead picked by having rqmtproc 0, and are ordered by field.
		QFilter filter = new QFilter("rqmtproc", QCP.equals, 0L);
		Optional.ofNullable(stgTypIds).ifPresent( idList -> filter.and(new QFilter("recrustgtyp", QCP.in, idList)));
		HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsrbd_fieldcfgresult");
		return helper.query("configentry, field, recrustgtyp, rqmtproc, recrustg, isdisplay", new QFilter[]{filter}, "field");
	}

	// 获取自定义的按钮配置 动态对象数组
	public static DynamicObject[] getStageOperateConfig(Long processId, List<Long> stageIds) {
		QFilter filter = new QFilter("rqmtproc", QCP.equals, processId);
		Optional.ofNullable(stageIds).ifPresent( idList -> filter.and(new QFilter("recrustg", QCP.in, idList)));
		HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsrbd_opercfgresult");
		// Loads full objects rather than the selected-field queries used for the defaults.
		return helper.loadDynamicObjectArray(new QFilter[]{filter});
	}

	// 获取自定义的字段配置 返回动态对象
	public static List<DynamicObject> getStageFieldConfig(Long processId, List<Long> stageIds) {
		QFilter filter = new QFilter("rqmtproc", QCP.equals, processId);
		Optional.ofNullable(stageIds).ifPresent( idList -> filter.and(new QFilter("recrustg", QCP.in, idList)));
		HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsrbd_fieldcfgresult");
		final DynamicObject[] dys = helper.loadDynamicObjectArray(new QFilter[]{filter});
		// Sorted by ascending id, so callers see the rows in a stable order.
		return Arrays.stream(dys).sorted(Comparator.comparing(dy -> dy.getLong("id"))).collect(Collectors.toList());
	}

	// 删除流程的按钮配置和字段配置
	public static void deleteProcessConfig(Long processId) {
		// One filter serves both entities, since both key their rows by rqmtproc.
		QFilter filter = new QFilter("rqmtproc", QCP.equals, processId);
		final HRBaseServiceHelper opHelper = ServiceHelperCache.getHrBaseServiceHelper("tsrbd_opercfgresult");
		opHelper.deleteByFilter(new QFilter[]{filter});
		final HRBaseServiceHelper fieldHelper = ServiceHelperCache.getHrBaseServiceHelper("tsrbd_fieldcfgresult");
		fieldHelper.deleteByFilter(new QFilter[]{filter});
	}

	//根据参数获取对应的操作按钮配置
	public static DynamicObject[] getOperateConfig(Long processId, Long stageId, Long recruId) {
		QFilter filter;
		// These comparisons unbox stageId and recruId, so neither may be null. A zero stage
		// selects default rows that have no process and no stage type; whether they lie above or
		// below operate 20000 depends on whether recruId is 1030. Any other stage selects the
		// process's own rows for that stage.
		if (stageId == 0) {
			filter = new QFilter("rqmtproc", QCP.equals, 0L);
			filter.and("recrustgtyp", QCP.equals, 0L);
			if (recruId == 1030L) {
				filter.and("operate", QCP.large_than, 20000L);
			} else {
				filter.and("operate", QCP.less_than, 20000L);
			}
		} else {
			filter = new QFilter("rqmtproc", QCP.equals, processId);
			filter.and(new QFilter("recrustg", QCP.equals, stageId));
		}
		final String selectProperties = "operate.ctrlkey,recrustgtyp,rqmtproc,recrustg,islistdisplay";
		HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsrbd_opercfgresult");
		// Only operate.ctrlkey is read from the referenced operate, along with the display flag
		// and the owning ids.
		return helper.queryOriginalArray(selectProperties, new QFilter[]{filter});

	}

	//根据参数获取对应的操作字段配置
	public static DynamicObject[] getFieldConfig(Long processId, Long stageId, Long recruId) {
		QFilter filter;
		if (stageId == 0) {
			filter = new QFilter("rqmtproc", QCP.equals, 0L);
			filter.and("recrustgtyp", QCP.equals, 0L);
			if (recruId == 1030L) {
				filter.and("field", QCP.large_than, 20000L);
			} else {
				filter.and("field", QCP.less_than, 20000L);
			}
		} else {
			// Unlike the operate lookup, the stage branch here also requires the config entry to
			// be tsrbd_recrustgnew.
			filter = new QFilter("configentry", QCP.equals, "tsrbd_recrustgnew");
			filter.and("rqmtproc", QCP.equals, processId);
			filter.and("recrustg", QCP.equals, stageId);
		}
		HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsrbd_fieldcfgresult");
		final String selectProperties = "recrustgtyp,rqmtproc,recrustg,field.ctrlkey,isdisplay";
		return helper.queryOriginalArray(selectProperties, new QFilter[]{filter});
	}
}
