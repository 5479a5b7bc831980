/*
 * Builds, saves and queries process instance records that tie a recruitment process to a business
 * record. genProcessInst reuses the boid of an existing instance for the same process, entity and
 * business id, or creates a new one. It returns an unsaved object, which saveProcessInst persists.
 * The query methods filter instances by business id, stage type or stage.
 */
package kd.tsc.tsrbd.business.domain.process.helper;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

/**
 * @ClassName ProcessInstHelper
 */
public class ProcessInstHelper {

	private static final Log logger = LogFactory.getLog(ProcessInstHelper.class);

	private static final String BIZ_FID = "bizfid";
	private static final String BOID = "boid";
	private static final String ENTITY = "entity";

	private static final String RECRUSTGTYP = "recrustgtyp";

	private static final String FIELD_RECRUSTG = "recrustg";

	/**
	 * 生成流程实例动态对象
	 */
	public static DynamicObject genProcessInst(Long process, String entity, Long bizFid) {
		MainEntityType entityType = EntityMetadataCache.getDataEntityType("tsrbd_processinst");
		DynamicObject[] processInstArray = getProcessInst(process, entity, bizFid);
		DynamicObject processInst = new DynamicObject(entityType);
		String boId;
		if (processInstArray.length > 0) {
			// A new instance takes the boid of the first existing match, so it shares that id with
			// earlier instances of the same process, entity and bizFid.
			boId = processInstArray[0].getString(BOID);
		} else {
			final String uuid = UUID.randomUUID().toString();
			// A new boid is a random UUID with its dashes removed: 32 hex characters instead of
			// 36.
			boId = uuid.replaceAll("-", "");
		}
		processInst.set("rqmtproc", process);
		processInst.set(BOID, boId);
		processInst.set(ENTITY, entity);
		processInst.set(BIZ_FID, bizFid);
		// The object is not persisted here; pass it to saveProcessInst.
		return processInst;
	}


	/**
	 * 保存流程实例数据
	 */
	public static void saveProcessInst(DynamicObject dy) {
		ServiceHelperCache.getHrBaseServiceHelper("tsrbd_processinst").save(new DynamicObject[]{dy});
	}

	/**
	 * 从流程实例中获取数据
	 */
	public static DynamicObject[] getProcessInst(Long process, String entity, Long bizFid) {
		QFilter filter = new QFilter("rqmtproc.id", QCP.equals, process);
		filter.and(new QFilter(BIZ_FID, QCP.equals, bizFid));
		//实体类型为空时只按单据id过滤
		if (HRStringUtils.isNotEmpty(entity)) {
			filter.and(ENTITY, QCP.equals, entity);
		}
		logger.info("ProcessInstHelper.getProcessInst.filter:[{}]", filter);
		return ServiceHelperCache.getHrBaseServiceHelper("tsrbd_processinst").loadDynamicObjectArray(new QFilter[]{filter});
	}

	/**
	 * 从流程实例中获取数据
	 */
	public static DynamicObject[] getProcessInst(Long process, Long recrustgtyp, Date limitDate) {
		QFilter filter = new QFilter("rqmtproc.id", QCP.equals, process);
		filter.and(RECRUSTGTYP, QCP.equals, recrustgtyp);
		// A null limitDate leaves creation time unrestricted. Otherwise only instances created at
		// or before that moment are kept.
		if (Objects.nonNull(limitDate)) {
			filter.and(new QFilter("createtime", "<=", limitDate));
		}
		logger.info("ProcessInstHelper.getProcessInst.filter:[{}]", filter);
		return ServiceHelperCache.getHrBaseServiceHelper("tsrbd_processinst").loadDynamicObjectArray(new QFilter[]{filter});
	}


	/**
	 * 根据阶段id 获取流程实例数据
	 */
	public static DynamicObject[] getProcessInstDysByStage(Long process, List<Long> stageIds) {
		QFilter filter = new QFilter("rqmtproc.id", QCP.equals, process);
		// Matches instances whose stage id is any of stageIds.
		filter.and(FIELD_RECRUSTG + ".id", QCP.in, stageIds);
		return ServiceHelperCache.getHrBaseServiceHelper("tsrbd_processinst").loadDynamicObjectArray(new QFilter[]{filter});
	}
}
