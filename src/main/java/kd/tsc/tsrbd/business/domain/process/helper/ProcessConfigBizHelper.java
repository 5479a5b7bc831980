/*
 * Groups recruitment-process configuration rows by stage type or by stage, reading them through
 * ProcessConfigModalHelper, and handles closing the slide-out configuration page. The
 * default-config methods fetch rows for stage types and can narrow them to one recruitment type.
 * The stage methods fetch a process's own rows and group them per stage. Each grouping method
 * returns an empty map when the query finds nothing.
 */
package kd.tsc.tsrbd.business.domain.process.helper;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * @ClassName ProcessConfigBizHelper
 */
public class ProcessConfigBizHelper {

	//获取默认配置按钮
	public static Map<Long, List<DynamicObject>> getRecTypeOperateConfig(List<Long> stgTypIds, Object recrutypid) {
		Map<Long, List<DynamicObject>> resultMap = Maps.newHashMapWithExpectedSize(16);
		DynamicObject[] config = ProcessConfigModalHelper.getRecTypeOperateConfig(stgTypIds);
		if (config.length == 0) {
			return resultMap;
		}
		// A null recrutypid keeps every row. Otherwise only rows whose operate's recruitment type
		// id matches are kept before grouping.
		if (null != recrutypid) {
			// The row id is boxed as a Long, and Integer.equals(Long) is false even for equal
			// values. So an Integer 5 is turned into Long 5 to let the match succeed.
			if (recrutypid instanceof Integer) {
				recrutypid = Long.valueOf(((Integer) recrutypid).longValue());
			}
			List<DynamicObject> newList = Lists.newArrayListWithExpectedSize(16);
			long id;
			for (DynamicObject dyn : config) {
				id = dyn.getDynamicObject("operate").getLong("recrutyp.id");
				if (recrutypid.equals(id)) {
					newList.add(dyn);
				}
			}
			for (DynamicObject dy : newList) {
				long stageTypeId = dy.getLong("recrustgtyp");
				// For the first row of a stage type, getOrDefault hands back a new list and put
				// stores it. Later rows of the same type append to that stored list.
				List<DynamicObject> list = resultMap.getOrDefault(stageTypeId, Lists.newArrayListWithCapacity(newList.size()));
				list.add(dy);
				resultMap.put(stageTypeId, list);
			}
		} else {
			for (DynamicObject dy : config) {
				long stageTypeId = dy.getLong("recrustgtyp");
				List<DynamicObject> list = resultMap.getOrDefault(stageTypeId, Lists.newArrayListWithCapacity(config.length));
				list.add(dy);
				resultMap.put(stageTypeId, list);
			}
		}

		return resultMap;
	}

	//获取默认配置字段
	public static Map<Long, List<DynamicObject>> getRecTypeFieldConfig(List<Long> stgTypIds, Object recrutypid) {
		Map<Long, List<DynamicObject>> resultMap = Maps.newHashMapWithExpectedSize(16);
		DynamicObject[] config = ProcessConfigModalHelper.getRecTypeFieldConfig(stgTypIds);
		if (config.length == 0) {
			return resultMap;
		}
		if (null != recrutypid) {
			if (recrutypid instanceof Integer) {
				recrutypid = Long.valueOf(((Integer) recrutypid).longValue());
			}
			List<DynamicObject> newList = Lists.newArrayListWithExpectedSize(16);
			for (DynamicObject dyn : config) {
				// Rows without a field, or without a recruitment type on that field, are skipped
				// rather than failing the lookup.
				if (null == dyn) {
					continue;
				}
				DynamicObject field = dyn.getDynamicObject("field");
				if (null == field) {
					continue;
				}
				DynamicObject recrutyp = field.getDynamicObject("recrutyp");
				if (null == recrutyp) {
					continue;
				}
				Long id = recrutyp.getLong("id");
				if (recrutypid.equals(id)) {
					newList.add(dyn);
				}
			}

			for (DynamicObject dy : newList) {
				long stageTypeId = dy.getLong("recrustgtyp");
				List<DynamicObject> list = resultMap.getOrDefault(stageTypeId, Lists.newArrayListWithCapacity(newList.size()));
				list.add(dy);
				resultMap.put(stageTypeId, list);
			}
		} else {
			for (DynamicObject dy : config) {
				long stageTypeId = dy.getLong("recrustgtyp");
				List<DynamicObject> list = resultMap.getOrDefault(stageTypeId, Lists.newArrayListWithCapacity(config.length));
				list.add(dy);
				resultMap.put(stageTypeId, list);
			}
		}
		return resultMap;
	}

	//根据流程id获取所有招聘阶段
	public static List<Long> getRqmtstgByProcId(Long id) {
		// Returns the recruitment stage id of each entry row of the process, in entry order.
		DynamicObject process = getProcInfoById(id, "entryentity, entryentity.rqmtstg");
		DynamicObjectCollection entryentity = process.getDynamicObjectCollection("entryentity");
		return entryentity.stream().map(dy -> dy.getLong("rqmtstg.id")).collect(Collectors.toList());
	}

	public static DynamicObject getProcInfoById(Long id, String properties) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_rqmtproc");
		return serviceHelper.queryOne(properties, new QFilter("id", "=", id));
	}

	//获取配置的流转按钮
	public static Map<Long, List<DynamicObject>> getStageOperateConfig(Long processId, List<Long> stageIds) {
		Map<Long, List<DynamicObject>> resultMap = Maps.newHashMapWithExpectedSize(16);
		DynamicObject[] config = ProcessConfigModalHelper.getStageOperateConfig(processId, stageIds);
		if (config.length == 0) {
			return resultMap;
		}
		for (DynamicObject dy : config) {
			// Unlike the default-config methods, rows are keyed by the concrete stage id, not the
			// stage type.
			long stageId = dy.getLong("recrustg");
			List<DynamicObject> list = resultMap.getOrDefault(stageId, new ArrayList<>(16));
			list.add(dy);
			resultMap.put(stageId, list);
		}
		return resultMap;
	}

	//获取配置到的字段，返回到Map对象
	public static Map<Long, List<DynamicObject>> getStageFieldConfig(Long processId, List<Long> stageIds) {
		Map<Long, List<DynamicObject>> resultMap = Maps.newHashMapWithExpectedSize(16);
		// This query comes back sorted by ascending id, so each stage's list keeps that order.
		List<DynamicObject> config = ProcessConfigModalHelper.getStageFieldConfig(processId, stageIds);
		if (config.size() == 0) {
			return resultMap;
		}
		for (DynamicObject dy : config) {
			long stageId = dy.getLong("recrustg");
			List<DynamicObject> list = resultMap.getOrDefault(stageId, new ArrayList<>(16));
			list.add(dy);
			resultMap.put(stageId, list);
		}
		return resultMap;
	}

	/**
	 * 侧滑关闭流转配置页面
	 *
	 * @param view     当前页面
	 * @param listener 确认框回调
	 * @return 是否有更改
	 */
	public static boolean viewDoClose(IFormView view, ConfirmCallBackListener listener) {
		OperationStatus status = view.getFormShowParameter().getStatus();
		String processPageId = view.getPageCache().get("cache_process_page_id");
		IFormView processFormView = SessionManager.getCurrent().getView(processPageId);
		JSONArray array = JSONArray.parseArray(view.getPageCache().get("PAGE_OP_CHANGE_DATA_KEY"));
		// Nothing counts as changed only when two things hold: the page cache holds no recorded
		// operation changes, and the parent process page is absent or its model is unchanged.
		boolean ifNoChanged = (array == null || array.isEmpty()) && (processFormView == null || !processFormView.getModel().getDataChanged());
		// A page opened in view status closes at once, even when changes were detected.
		if (ifNoChanged || status.name().equals(OperationStatus.VIEW.name())) {
			view.close();
		} else {
			String confirmMsg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。", "BillView_2", "bos-form-mvc");
			view.showConfirm(confirmMsg, MessageBoxOptions.OKCancel, listener);
		}
		// The return reports whether changes were detected, not whether the page was closed. So it
		// is true for a view-status page that had changes and was closed.
		return !ifNoChanged;
	}

	private ProcessConfigBizHelper() {
	}
}
