/*
 * Static lookups over the recruitment message-template entities: categories, scenes, receiver
 * types, template variables, channels and the templates themselves. Each method builds a fresh
 * HRBaseServiceHelper for one entity, combines QFilters (ANDed when passed as an array) and
 * returns the raw DynamicObject rows, so calls share no state and can run in any order. Some
 * methods chain: the scene-number lookups resolve ids and feed them to the two-argument
 * getMsgTempVariables, and the two PushSceneAndReceiver variants reuse one candidate query and
 * then choose between a user-added template and a given system preset one.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.message.api.MessageChannels;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.constants.CfgMsgTemplateConstants;
import kd.tsc.tsrbd.common.enums.TSRBDPreDataEnum;

public class CfgMsgTemplateHelper {

	/**
	 * Throwing here stops instantiation even through reflection; every member is static.
	 */
	private CfgMsgTemplateHelper() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * 查询所有消息中心一级分类下的消息场景
	 * 
	 * @return 所有启用状态的消息中心一级分类下消息场景
	 */
	public static DynamicObject[] queryAllMsgCategoryScene() {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(CfgMsgTemplateConstants.MSG_TEMPLATE_CATEGORY);
		String selectFields = "id, name, number";
		// 消息中心一级分类下所有消息场景
		QFilter filter = new QFilter("id", "is not null", "");
		QFilter filter2 = new QFilter("enable", QCP.equals, "1");
		QFilter[] filters = { filter, filter2 };
		return hrBaseServiceHelper.query(selectFields, filters);
	}

	/**
	 * 转换为TreeNode
	 * 
	 * @param dyc
	 *            树节点Entity
	 * @param type
	 *            树节点类型
	 * @param parentId
	 *            父节点id
	 * @return 此场景对应的TreeNode
	 */

	public static TreeNode getTreeNode(DynamicObject dyc, String type, String parentId) {
		// The type argument is not read; every node is created as a leaf whose id and text come
		// from the row's id and name.
		TreeNode treeNode = new TreeNode();
		treeNode.setId(dyc.getString("id"));
		treeNode.setText(dyc.getString("name"));
		treeNode.setParentid(parentId);
		treeNode.setLeaf(true);
		return treeNode;
	}

	/**
	 * Returns rows of the MSG_TEMPLATE_SCENE entity whose group reference equals msgCategoryId; no
	 * enable or status filter is applied here.
	 */
	public static DynamicObject[] queryMsgSceneByCategory(Long msgCategoryId) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(CfgMsgTemplateConstants.MSG_TEMPLATE_SCENE);
		String selectFields = "id, name, group";
		QFilter filter = new QFilter("group.id", QCP.equals, msgCategoryId);
		QFilter[] filters = { filter };
		return hrBaseServiceHelper.query(selectFields, filters);
	}

	/**
	 * 根据变量编码查询变量显示名称
	 * 
	 * @param fieldName
	 *            变量编码
	 * @param msgScene
	 *            消息场景Id
	 * @return 变量显示名称
	 */
	public static DynamicObject[] queryVariablesNameByField(String fieldName, Long msgScene) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(CfgMsgTemplateConstants.MSG_TEMPLATE_FD);
		String selectFields = "id, name";
		// 根据字段名转换变量名的限定条件Filter
		QFilter filter = new QFilter("fieldname", QCP.equals, fieldName);
		// 消息场景限定条件Filter
		QFilter msgSceneFilter = new QFilter("msgpushscene.fbasedataid", QCP.equals, msgScene);
		QFilter enableFilter = new QFilter("enable", QCP.equals, "1");
		// The three filters are ANDed, so a variable must match the field name, be linked to the
		// scene and be enabled.
		QFilter[] filters = { filter, msgSceneFilter, enableFilter };
		return hrBaseServiceHelper.query(selectFields, filters);
	}

	/**
	 * 批量查询消息模板对应的渠道
	 * 
	 * @param ids
	 *            消息模板渠道集合
	 * @return 对应的渠道对象
	 * @see kd.bos.message.api.MessageChannels
	 */
	public static DynamicObject[] queryMsgChannels(List<Long> ids) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(CfgMsgTemplateConstants.MSG_CHANNEL_ENTITY);
		QFilter qFilter = null;
		// A null list falls back to the email and SMS channels by number; an empty but non-null
		// list takes the id branch instead. Either way results come back newest id first.
		if (null == ids) {
			qFilter = new QFilter("number", "in",
					Arrays.asList(MessageChannels.EMAIL.getNumber(), MessageChannels.SMS.getNumber()));
		} else {
			qFilter = new QFilter("id", "in", ids);
		}
		return hrBaseServiceHelper.query("name,number,category", new QFilter[] { qFilter }, "id desc");
	}
	
	/**
     * 批量查询招聘管理平台支持的消息渠道
     *
     * @param ids
     *              消息模板渠道集合
     * @return 对应的渠道对象（根据表`tsrbd_msg_channel`，并过滤掉未启用的渠道）
     * @see kd.bos.message.api.MessageChannels
     */
	public static DynamicObject[] queryCfgMsgChannels(List<Long> ids) {
		HRBaseServiceHelper msgChannelHelper = new HRBaseServiceHelper("tsrbd_msg_channel");
		// The empty filter array reads every configured channel row; each row is expected to
		// reference a channel, since getLong is called on it without a null check.
		DynamicObject[] channels = msgChannelHelper.query("channel", new QFilter[]{}, "index asc");
		Object[] channelIds = Arrays.stream(channels).map(channel -> channel.getDynamicObject("channel").getLong("id")).toArray();

		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(CfgMsgTemplateConstants.MSG_CHANNEL_ENTITY);
		// Limits the result to channels configured in tsrbd_msg_channel; the "index asc" order
		// read above is not carried over, as the final query sorts by id desc.
		QFilter qFilter2 = new QFilter("id", "in", channelIds);

		if (null != ids) {
			// When ids are given they are intersected with the configured set, so an id that is
			// not configured is dropped even if requested.
			qFilter2.and(new QFilter("id", "in", ids));
		}

		// Only enabled channels are returned.
		QFilter qFilter = new QFilter("enable", QCP.equals, "1");
		return hrBaseServiceHelper.query("name,number,category,entryentity", new QFilter[]{qFilter, qFilter2}, "id desc");
	}

	/**
	 * 批量查询消息模板对应的渠道是否启用
	 * 
	 * @param channelIdList
	 *            消息模板渠道集合
	 * @return 渠道id与是否启用的映射
	 * @see kd.bos.message.api.MessageChannels
	 */
	public static Map<Long, Boolean> batchQueryChannelEnable(List channelIdList) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(CfgMsgTemplateConstants.MSG_CHANNEL_ENTITY);
		QFilter qFilter = new QFilter("id", "in", channelIdList);

		DynamicObject[] channelDys = hrBaseServiceHelper.query("enable", new QFilter[] { qFilter });
		Map channelEnableMap = Maps.newHashMap();
		// Ids with no matching row are simply absent from the map, and an empty result returns the
		// empty map created above rather than null.
		if (channelDys != null && channelDys.length > 0) {
			channelEnableMap = Arrays.stream(channelDys).collect(
					Collectors.toMap(channelDy -> channelDy.getLong("id"), channelDy -> channelDy.getBoolean("enable")));
		}

		return channelEnableMap;
	}

	/**
	 * 查询基础资料
	 * 
	 * @param entityName
	 *            基础资料
	 * @return 对应的基础资料
	 */
	public static DynamicObject[] queryBaseData(String entityName) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityName);
		// Base data counts as usable only when enabled and its status is "C".
		QFilter qFilter = new QFilter("enable", QCP.equals, Boolean.TRUE);
		QFilter qFilter1 = new QFilter("status", QCP.equals, "C");
		QFilter[] filters = { qFilter, qFilter1 };
		return hrBaseServiceHelper.query(filters);
	}

	/**
	 * 根据消息场景，消息接收者获取消息对应变量
	 * 
	 * @param msgPushSceneId
	 *            消息场景
	 * @param msgRecvTypeId
	 *            消息接收者对象
	 * @param msgChannelId
	 *            消息模板渠道
	 * @return 消息场景，消息接收者对应变量对象
	 */
	public static DynamicObject[] getMsgTempVariables(Long msgPushSceneId, Long msgRecvTypeId, Long msgChannelId) {
		// Each of scene, receiver and channel is matched through fbasedataid, so a variable
		// qualifies when its multi-valued field contains the given id.
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsrbd_cfgmsgtempfd");
		String selectFields = "id, name, fieldname, msgchannel";
		QFilter enableFilter = new QFilter("enable", QCP.equals, "1");
		QFilter msgPushSceneFilter = new QFilter("msgpushscene.fbasedataid", QCP.equals,
				msgPushSceneId);
		QFilter msgRecvTypeFilter = new QFilter("msgreceiver.fbasedataid", QCP.equals,
				msgRecvTypeId);
		QFilter msgChannelFilter = new QFilter("msgchannel.fbasedataid", QCP.equals, msgChannelId);
		QFilter[] filters = { msgPushSceneFilter, msgRecvTypeFilter, msgChannelFilter, enableFilter };
		// Sorting by number after index gives a stable order among variables that share an index.
		String orderBys = "index ASC,number ASC";
		return hrBaseServiceHelper.query(selectFields, filters, orderBys);
	}

	/**
	 * 保存消息模板变量数据
	 * 
	 * @param dynamicObjects
	 *            保存更新的数据内容
	 */
	public static void save(DynamicObject[] dynamicObjects) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsrbd_cfgmsgtempfd");
		// Persists the given objects through the tsrbd_cfgmsgtempfd helper; nothing is filtered or
		// validated here.
		hrBaseServiceHelper.save(dynamicObjects);
	}
	/**
	 * 邮件模板根据消息场景，消息接收者获取消息对应变量
	 *
	 * @param msgPushSceneId
	 *            消息场景
	 * @param msgRecvTypeId
	 *            消息接收者对象
	 *
	 * @return 消息场景，消息接收者对应变量对象
	 */

	public static DynamicObject[] getMsgTempVariables(Long msgPushSceneId, Long msgRecvTypeId ) {
		// Unlike the three-argument overload there is no channel filter, so variables for every
		// channel come back, without the msgchannel field, ordered only by index.
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsrbd_cfgmsgtempfd");
		String selectFields = "id, name, fieldname";
		QFilter msgPushSceneFilter = new QFilter("msgpushscene.fbasedataid", QCP.equals,
				msgPushSceneId);
		QFilter msgRecvTypeFilter = new QFilter("msgreceiver.fbasedataid", QCP.equals,
				msgRecvTypeId);
		QFilter enableFilter = new QFilter("enable", QCP.equals, "1");
		QFilter[] filters = { msgPushSceneFilter, msgRecvTypeFilter, enableFilter};
		String orderBys = "index ASC";
		return hrBaseServiceHelper.query(selectFields, filters, orderBys);
	}


	/**
	 * 判断给定的消息模版是否可用,可用标准:可用&&审核状态为已审核
	 *
	 * @param msgTemplateId
	 *            消息模版id
	 * @return 返回boolean值
	 */
	public static boolean isMsgTemplateValid(Long msgTemplateId) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsrbd_cfgmsgtemplate");
		QFilter qFilter = new QFilter("enable", QCP.equals, Boolean.TRUE);
		QFilter qFilter1 = new QFilter("status", QCP.equals, "C");
		QFilter qFilter2 = new QFilter("id", QCP.equals, msgTemplateId);
		QFilter[] filters = { qFilter, qFilter1, qFilter2 };
		// True only if a row with this id is enabled and has status "C"; an unknown id yields
		// false.
		return hrBaseServiceHelper.query(filters).length > 0;
	}

	/**
	 * 根据消息场景，消息接收者，招聘类型查询最新的消息模板
	 *
	 * @param msgPushSceneId
	 *            消息场景id
	 * @param msgRecvTypeId
	 *            消息接收者id
	 * @param recruitmentTypeId
	 *            招聘类型id
	 * @return 最新的消息模板
	 */
	public static DynamicObject[] queryLatestMsgTemplate(Long msgPushSceneId, Long msgRecvTypeId, Object recruitmentTypeId) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsrbd_cfgmsgtemplate");
		QFilter msgPushSceneFilter = new QFilter("msgpushscene", QCP.equals, msgPushSceneId);
		QFilter msgRecvTypeFilter = new QFilter("msgreceiver", QCP.equals, msgRecvTypeId);
		// Templates must be enabled and have status "C", the same rule isMsgTemplateValid applies.
		QFilter baseFilter = new QFilter("enable", QCP.equals, Boolean.TRUE)
				.and(new QFilter("status", QCP.equals, "C"));
		// 选择相关基础资料
		QFilter baseDataQFilter = BaseDataServiceHelper.getBaseDataFilter("tsrbd_cfgmsgtemplate", Long.valueOf(RequestContext.get().getOrgId()));
		if (baseDataQFilter != null) {
			// The return value of and() is ignored, so this relies on and() extending baseFilter
			// itself.
			baseFilter.and(baseDataQFilter);
		}
		if (recruitmentTypeId != null) {
			// The recruitment type is added to the scene filter only when supplied, so a null type
			// matches templates of any recruitment type.
			msgPushSceneFilter.and("recrutype", QCP.equals, recruitmentTypeId);
		}

		QFilter[] filters = { msgPushSceneFilter, msgRecvTypeFilter, baseFilter};
		String orderBys = "createtime DESC";
		// Newest first: element 0 is the latest matching template; the array can be empty.
		return hrBaseServiceHelper.query(filters, orderBys);
	}

	/**
	 * 查询邮件模板
	 *
	 * @param msgTemplateId
	 *            消息模板id
	 * @return 邮件模板
	 */
	public static String queryMsgTemplateEmail(Long msgTemplateId) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsrbd_cfgmsgtemplate");
		String selectFields = "id, number, emailrichtextfd_tag";
		QFilter qFilter = new QFilter("id", QCP.equals, msgTemplateId);

		DynamicObject[] result = hrBaseServiceHelper.query(selectFields, qFilter.toArray());
		// Returns only the rich-text email body of the first match, or null when the id matches
		// nothing.
		return result.length > 0 ? result[0].getString("emailrichtextfd_tag") : null;
	}

	/**
	 * 查询是否是系统预制模板
	 *
	 * @param msgTemplateId
	 *            消息模板id
	 * @return 是否是系统预制模板
	 */
	public static boolean queryMsgTemplateIsSysPreSet(Long msgTemplateId) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsrbd_cfgmsgtemplate");
		// No null check, so the template must exist for this id.
		DynamicObject dynamicObject = hrBaseServiceHelper.loadSingle(msgTemplateId);
		return dynamicObject.getBoolean("issyspreset");
	}

	/**
	 * 根据主键查询消息模板
	 * 
	 * @param pk
	 *            id
	 * @return 消息模板，不存在时为null
	 */
	public static DynamicObject findQuestionnaireById(Object pk) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsrbd_cfgmsgtemplate");
		// Checking existence first turns a missing key into a null result, at the cost of a second
		// query.
		return hrBaseServiceHelper.isExists(pk) ? hrBaseServiceHelper.loadSingle(pk) : null;
	}

	/**
	 * 根据消息场景查询消息接收者
	 * 
	 * @param msgSceneId
	 *            消息场景id
	 * @return 消息接收者列表
	 */
	public static DynamicObject[] queryMsgReceiverTypeByMsgScene(long msgSceneId) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsrbd_cfgmsgrecvtype");
		String selectFields = "id,name";

		// Matches receiver types whose multi-valued scene field contains the given scene id.
		QFilter qFilter = new QFilter("pushmsgscene.fbasedataid", QCP.equals, msgSceneId);

		return hrBaseServiceHelper.query(selectFields, qFilter.toArray());
	}

	/**
	 * 根据消息场景和消息接收者编码查询变量
	 * 
	 * @param sceneNumber
	 *            消息场景编码
	 * @param typeNumber
	 *            消息接收者编码
	 * @return 变量列表
	 */
	public static DynamicObject[] queryMsgFieldVariableByScene(String sceneNumber, String typeNumber) {
		// 消息场景
		HRBaseServiceHelper sceneHelper = new HRBaseServiceHelper("tsrbd_cfgmsgscene");
		DynamicObject scene = sceneHelper.loadDynamicObject(new QFilter("number", QCP.equals, sceneNumber));
		// 消息接收者
		HRBaseServiceHelper typeHelper = new HRBaseServiceHelper("tsrbd_cfgmsgrecvtype");
		DynamicObject type = typeHelper.loadDynamicObject(new QFilter("number", QCP.equals, typeNumber));

		// Both lookups must find a row, since getLong is called on them directly; the result comes
		// from the two-argument getMsgTempVariables and so covers every channel.
		return getMsgTempVariables(scene.getLong("id"), type.getLong("id"));
	}

	/**
	 * 根据消息场景编码和消息接收者id查询变量
	 *
	 * @param sceneNumber
	 *            消息场景编码
	 * @param typeId
	 *            消息接收者id
	 * @return 变量列表
	 */
	public static DynamicObject[] queryMsgFieldVariableByScene(String sceneNumber, Long typeId) {
		// 消息场景
		HRBaseServiceHelper sceneHelper = new HRBaseServiceHelper("tsrbd_cfgmsgscene");
		DynamicObject scene = sceneHelper.loadDynamicObject(new QFilter("number", QCP.equals, sceneNumber));
		// 消息接收者
		HRBaseServiceHelper typeHelper = new HRBaseServiceHelper("tsrbd_cfgmsgrecvtype");
		// Loading by id and then reading the id back makes an unknown typeId fail here instead of
		// passing through to the variable query.
		DynamicObject type = typeHelper.loadDynamicObject(new QFilter("id", QCP.equals, typeId));

		return getMsgTempVariables(scene.getLong("id"), type.getLong("id"));
	}

	/**
	 * 根据消息场景，消息接收者，招聘类型查询最新的消息模板
	 *
	 * @param msgPushSceneId
	 *            消息场景id
	 * @param msgRecvTypeId
	 *            消息接收者id
	 * @param recruitmentTypeId
	 *            招聘类型id
	 * @return 最新的消息模板
	 */
	public static DynamicObject[] queryLatestMsgTemplate(Long msgPushSceneId, Long msgRecvTypeId, Object recruitmentTypeId,
			Long intvmethodId, Long intvcategoryId, Long recrusceneId) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsrbd_cfgmsgtemplate");
		QFilter msgPushSceneFilter = new QFilter("msgpushscene", QCP.equals, msgPushSceneId);
		QFilter msgRecvTypeFilter = new QFilter("msgreceiver", QCP.equals, msgRecvTypeId);
		QFilter baseFilter = new QFilter("enable", QCP.equals, Boolean.TRUE)
				.and(new QFilter("status", QCP.equals, "C"));
		// 选择相关基础资料
		QFilter baseDataQFilter = BaseDataServiceHelper.getBaseDataFilter("tsrbd_cfgmsgtemplate", Long.valueOf(RequestContext.get().getOrgId()));
		if (baseDataQFilter != null) {
			baseFilter.and(baseDataQFilter);
		}
		if (recruitmentTypeId != null) {
			msgPushSceneFilter.and("recrutype", QCP.equals, recruitmentTypeId);
		}

		// The interview method filter is always added, even when intvmethodId is null, unlike the
		// optional filters below.
		QFilter intvFilter = new QFilter("intvmethod.fbasedataid_id", QCP.equals, intvmethodId);
		if (intvcategoryId != null) {
			// A given category matches that category or templates with none set; the or is built
			// on the inner filter, so the result is method AND (category = id OR category is
			// null).
			intvFilter.and(new QFilter("intvcategory.fbasedataid_id", QCP.equals, intvcategoryId)
					.or("intvcategory.fbasedataid_id", QCP.equals, null));
		}
		// Zero is treated like null, so no recruitment-scene filter is added and templates of any
		// scene qualify.
		if (recrusceneId != null && recrusceneId != 0L) {
			intvFilter.and(new QFilter("recruscene.fbasedataid_id", QCP.equals, recrusceneId)
					.or("recruscene.fbasedataid_id", QCP.equals, null));
		}

		QFilter[] filters = { msgPushSceneFilter, msgRecvTypeFilter, baseFilter, intvFilter };
		String orderBys = "createtime DESC";
		return hrBaseServiceHelper.query(filters, orderBys);
	}

	/**
	 * 根据消息场景和消息接收者查询消息模板
	 *
	 * @param msgPushSceneId
	 *            消息场景id
	 * @param receiverId
	 *            消息接收者id
	 *
	 * @return 含有id,emailtheme,emailrichtextfd_tag,smstemplate的消息模板数组
	 */
	public static DynamicObject[] queryCfgMsgTemplateByPushSceneAndReceiver(Long msgPushSceneId, Long receiverId) {
		// Only enable is checked here, not status "C", so templates in any status are candidates.
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsrbd_cfgmsgtemplate");
		// 只查询启用的模版
		QFilter[] qFilters = new QFilter("msgpushscene", QCP.equals, msgPushSceneId).and("msgreceiver", QCP.equals, receiverId)
				.and("enable",QCP.equals,"1").toArray();
		return hrBaseServiceHelper.query(String.join(",", "id", "emailtheme", "emailrichtextfd_tag", "smstemplate"), qFilters);
	}

	/**
	 * 根据消息模版配置，消息场景和消息接收者查询当前的消息模版id
	 *
	 * @param msgPushSceneId
	 *            消息场景id
	 * @param receiverId
	 *            消息接收者id
	 * @param issyspresetTempleteId
	 *            系统消息模版id
	 * @return 返回id
	 */
	public static String queryCfgMsgTemplateIdByPushSceneAndReceiver(Long msgPushSceneId, Long receiverId, Long issyspresetTempleteId) {
		DynamicObject[] candidateResult = queryCfgMsgTemplateByPushSceneAndReceiver(msgPushSceneId, receiverId);
		// With exactly two candidates the one whose id differs from the preset id wins; with ids
		// 100 (preset) and 200 and preset 100 the result is "200". Any other count returns the
		// preset id unchanged.
		if (candidateResult.length == 2) {
			// getLong returns a primitive, so != unboxes the Long and compares values; the preset
			// id must not be null on this path.
			DynamicObject noIssyspresetDynamicObject = Arrays.stream(candidateResult).
					filter(candidate -> candidate.getLong("id") != issyspresetTempleteId).findFirst().get();
			return String.valueOf(noIssyspresetDynamicObject.getLong("id"));
		}
		return String.valueOf(issyspresetTempleteId);
	}

	/**
	 * 根据消息模版配置，消息场景和消息接收者查询邮件主题 邮件内容以及短信模板
	 *
	 * @param msgPushSceneId
	 *            消息场景id
	 * @param receiverId
	 *            消息接收者id
	 * @return 返回一个键值对
	 */
	public static Map<String, String> queryCfgMsgTemplateByPushSceneAndReceiver2IntvMail(Long msgPushSceneId, Long receiverId, Long issyspresetTempleteId) {
		DynamicObject[] candidateResult = queryCfgMsgTemplateByPushSceneAndReceiver(msgPushSceneId, receiverId);
		String emailTheme = "";
		String emailRichText = "";
		String smstemplate = "";
		// 根据查询对象查询到的两个消息模版，用户配置用户新增模版,优先用新增的
		if (candidateResult.length == 2) {
			// 选出用户新增的mailModel
			DynamicObject noIssyspresetDynamicObject = Arrays.stream(candidateResult).
					filter(candidate -> candidate.getLong("id") != issyspresetTempleteId).findFirst().get();
			emailTheme = noIssyspresetDynamicObject.getString("emailtheme");
			emailRichText = noIssyspresetDynamicObject.getString("emailrichtextfd_tag");
			smstemplate = noIssyspresetDynamicObject.getString("smstemplate");
		}
		// 只有一个模版
		else if (candidateResult.length == 1) {
			// 选出系统预置的mailModel
			DynamicObject issyspresetDynamicObject = Arrays.stream(candidateResult).
					filter(candidate -> candidate.getLong("id") == issyspresetTempleteId).findFirst().orElse(candidateResult[0]);
			emailTheme = issyspresetDynamicObject.getString("emailtheme");
			emailRichText = issyspresetDynamicObject.getString("emailrichtextfd_tag");
			smstemplate = issyspresetDynamicObject.getString("smstemplate");
		}
		// With zero or more than two candidates all three values remain empty strings; note the
		// body is stored under "emailrichtext", not the column name.
		Map<String, String> result = Maps.newHashMapWithExpectedSize(3);
		result.put("emailtheme", emailTheme);
		result.put("emailrichtext", emailRichText);
		result.put("smstemplate", smstemplate);
		return result;
	}

	/**
	 * 查询消息模板是否是取消offer场景
	 *
	 * @param msgTemplateId
	 *            消息模板id
	 * @return 是否是取消offer场景
	 */
	public static boolean queryMsgTemplateIsCancelScene(Long msgTemplateId) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsrbd_cfgmsgtemplate");
		DynamicObject dynamicObject = hrBaseServiceHelper.loadSingle(msgTemplateId);
		// The template must exist and have a push scene set, since both references are read
		// without null checks.
		long sceneId = dynamicObject.getDynamicObject("msgpushscene").getLong("id");
		return sceneId == TSRBDPreDataEnum.SCENE_CANCEL_ID.getId();
	}

	/**
	 * 通过Id查询消息模板的审核状态
	 *
	 * @param pkId
	 *            消息模板id
	 * @return 审核状态
	 */
	public static String queryStatusById(Long pkId) {
		HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsrbd_cfgmsgtemplate");
		// Loads only the status field; an unknown id returns an empty string rather than null.
		DynamicObject dynamicObject = hrBaseServiceHelper.queryOne("status", pkId);
		if (null == dynamicObject) {
			return "";
		}
		return dynamicObject.getString("status");
	}
}
