package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.define.IBpmDefine;
import com.lc.ibps.bpmn.api.model.node.Attribute;
import com.lc.ibps.bpmn.api.model.node.IReminderDef;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.nat.def.NatProDefineService;
import com.lc.ibps.bpmn.helper.setting.JacksonBpmDefineGlobalSettinglBuilder;
import com.lc.ibps.bpmn.model.setting.BpmDefineGlobal;
import com.lc.ibps.bpmn.model.setting.BpmDefineNode;
import com.lc.ibps.bpmn.model.setting.BpmDefineSetting;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineDao;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineExtPo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;
import com.lc.ibps.bpmn.repository.BpmDefineExtRepository;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 流程定义 领域实现类
 * <pre>
 * 一个定义由 BPMN XML 与流程设置 JSON 组成。设置 JSON 的格式：
 * {
 *   "global": {...},   // 全局设置，由 JacksonBpmDefineGlobalSettinglBuilder 读取
 *   "nodes": [         // 节点设置
 *     {"id": "task1", "nodeType": "userTask",
 *      "attributes": [{"name": "autoUpdateExecutorSetting", "value": "Y"}],
 *      "reminders": [{...}]}   // 节点催办，BpmTaskReminderPo 的字段
 *   ]
 * }
 * 保存过的草稿在原行上保存或发布；其他情况（新定义、已发布的定义）另起一行，成为该定义的下一个版本。
 * 发布后的定义是主版本。
 * </pre>
 */
@Service
public class BpmDefine extends AbstractDomain<String, BpmDefinePo> {

	private static final long serialVersionUID = 1L;

	private static final String STATUS_DRAFT = "draft";
	private static final String STATUS_DEPLOY = "deploy";

	/**
	 * 导出的定义目录中的文件：定义的字段、BPMN XML、流程设置
	 */
	private static final String EXPORT_DEFINE = "define.json";
	private static final String EXPORT_BPMN = "bpmn.xml";
	private static final String EXPORT_SETTING = "setting.json";

	@Resource
	@Lazy
	private BpmDefineDao bpmDefineDao;
	@Resource
	@Lazy
	private BpmDefineQueryDao bpmDefineQueryDao;
	@Resource
	@Lazy
	private BpmDefineRepository bpmDefineRepository;
	@Resource
	@Lazy
	private BpmDefineExt bpmDefineExt;
	@Resource
	@Lazy
	private BpmDefineExtRepository bpmDefineExtRepository;
	@Resource
	@Lazy
	private BpmNodeSync bpmNodeSync;
	@Resource
	@Lazy
	private BpmTaskReminder bpmTaskReminder;
	@Resource
	@Lazy
	private NatProDefineService natProDefineService;
	@Resource
	@Lazy
	private IBpmDefineReader bpmDefineReader;

	@Override
	protected void init() {
	}

	@Override
	public Class<BpmDefinePo> getPoClass() {
		return BpmDefinePo.class;
	}

	@Override
	protected IDao<String, BpmDefinePo> getInternalDao() {
		return bpmDefineDao;
	}

	@Override
	protected IQueryDao<String, BpmDefinePo> getInternalQueryDao() {
		return bpmDefineQueryDao;
	}

	/**
	 * 发布流程定义：保存定义，把 XML 发布到引擎并记下引擎的定义ID与部署ID，设为主版本，
	 * 再按流程设置保存扩展信息、节点同步设置与催办设置。
	 * @param bpmDefinition 流程定义（BpmDefinePo），带 BPMN XML 与设置 JSON；发布后带上定义ID
	 */
	public boolean deploy(IBpmDefine bpmDefinition) {
		BpmDefinePo po = (BpmDefinePo) bpmDefinition;
		// Must run before anything else: it settles the row id, the version, and whether the row
		// already exists.
		boolean stored = prepare(po);

		// Only the key and the XML go to the engine. The engine definition id is then looked up
		// through the deployment id.
		String deployId = natProDefineService.deploy(po.getDefKey(), po.getBpmnXml());
		po.setBpmnDeployId(deployId);
		po.setBpmnDefId(natProDefineService.getProcessDefinitionIdByDeployId(deployId));
		po.setStatus(STATUS_DEPLOY);

		// 原来的主版本不再是主版本
		for (BpmDefinePo version : bpmDefineRepository.findVersions(po.getDefKey(), po.getParentDefId(), po.getParentNodeId())) {
			if ("Y".equals(version.getIsMain()) && !version.getDefId().equals(po.getDefId())) {
				version.setIsMain("N");
				super.update(version);
			}
		}
		// Set before store, so the main flag is written in the same create or update.
		po.setIsMain("Y");

		// Node sync and reminders need the stored definition id. They run only when the definition
		// has settings.
		BpmDefineSetting setting = store(po, stored);
		if (setting != null) {
			bpmNodeSync.save(po.getDefId(), setting.getNodes());
			bpmTaskReminder.save(po.getDefId(), setting);
		}
		// The cache is cleared last, so readers load the row as now written.
		bpmDefineReader.cleanCache(po.getDefId());
		return true;
	}

	/**
	 * 保存草稿：保存定义与扩展信息，不发布到引擎。
	 * @param bpmDefinition 流程定义（BpmDefinePo）；保存后带上定义ID
	 */
	public boolean saveDraft(IBpmDefine bpmDefinition) {
		BpmDefinePo po = (BpmDefinePo) bpmDefinition;
		boolean stored = prepare(po);
		// Only a stored draft keeps its row. Saving a published definition as a draft gives a new
		// version that is not the main one.
		po.setStatus(STATUS_DRAFT);

		store(po, stored);
		bpmDefineReader.cleanCache(po.getDefId());
		return true;
	}

	/**
	 * Writes the definition (an update when its row is already stored) with what its settings
	 * give it, and its extension row; returns the settings, null when it has none.
	 */
	private BpmDefineSetting store(BpmDefinePo po, boolean stored) {
		// Settings are built before the write, so the reminders carry this definition id and the
		// business object fields go into the same write.
		BpmDefineSetting setting = buildSetting(po);
		applySetting(po, setting);
		if (stored) {
			super.update(po);
		} else {
			create(po);
		}
		if (setting != null) {
			saveExt(po.getDefId(), setting);
		}
		return setting;
	}

	/**
	 * 更新流程定义（不重新发布）。带设置时同时更新扩展信息，已发布的定义还更新节点同步设置与催办设置。
	 * 不带 XML 或设置时，保存的 XML 或设置不变。
	 */
	public boolean update(IBpmDefine bpmDefinition) {
		BpmDefinePo po = (BpmDefinePo) bpmDefinition;
		BpmDefineSetting setting = buildSetting(po);
		applySetting(po, setting);
		// Update time is set here because prepare is not called on this path.
		po.setUpdateTime(new Date());
		super.update(po);
		if (setting != null) {
			saveExt(po.getDefId(), setting);
			// A draft gets its extension but no node sync or reminders.
			if (!STATUS_DRAFT.equals(po.getStatus())) {
				bpmNodeSync.save(po.getDefId(), setting.getNodes());
				bpmTaskReminder.save(po.getDefId(), setting);
			}
		}
		bpmDefineReader.cleanCache(po.getDefId());
		return true;
	}

	/**
	 * 修改定义的分类
	 * @param typeId 分类ID
	 * @param defIds 定义ID列表
	 */
	public void updateDefineType(String typeId, List<String> defIds) {
		Map<String, Object> params = new HashMap<>();
		params.put("typeId", typeId);
		params.put("defIds", defIds);
		getInternalDao().updateByKey("updateDefineType", params);
	}

	/**
	 * 导入流程定义并发布。导入目录下每个子目录是一个导出的定义，含
	 * define.json（定义的字段，如 name、defKey、typeId、testStatus）、bpmn.xml 与 setting.json。
	 * 导入的定义是其定义key的新版本，按目录名的顺序发布。
	 * @param unZipFilePath 导入目录
	 * @param curUserId 当前用户，为导入定义的创建人
	 */
	public void importBpm(String unZipFilePath, String curUserId) {
		List<Path> dirs;
		try (Stream<Path> files = Files.list(Paths.get(unZipFilePath))) {
			// Directories are sorted by name, so for a shared key the later name gets the higher
			// version and ends as the main one. For example, dirs a and b on a key at version 3
			// become 4 and 5.
			dirs = files.filter(Files::isDirectory).sorted().collect(Collectors.toList());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (Path dir : dirs) {
			BpmDefinePo po = JacksonUtil.getDTO(read(dir.resolve(EXPORT_DEFINE)), BpmDefinePo.class);
			// The exported id and extension are dropped, so prepare gives a new id and the next
			// version.
			po.setDefId(null);
			po.setBpmDefineExtPo(null);
			po.setBpmnXml(read(dir.resolve(EXPORT_BPMN)));
			po.setDefSetting(read(dir.resolve(EXPORT_SETTING)));
			po.setCreateBy(curUserId);
			po.setUpdateBy(curUserId);
			deploy(po);
		}
	}

	private String read(Path file) {
		try {
			// The whole file is read as UTF-8.
			return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Gives the definition its row: a stored draft keeps its own (its version and creation stay),
	 * anything else gets a new id as the next version of its key, not yet the main one and not
	 * in the engine. Returns whether the row is already stored.
	 */
	private boolean prepare(BpmDefinePo po) {
		BpmDefinePo stored = StringUtil.isEmpty(po.getDefId()) ? null : bpmDefineRepository.getByDefId(po.getDefId());
		Date now = new Date();
		po.setUpdateTime(now);
		// A stored draft keeps its own row, version, main flag and creation data.
		if (stored != null && STATUS_DRAFT.equals(stored.getStatus())) {
			po.setVersion(stored.getVersion());
			po.setIsMain(stored.getIsMain());
			po.setCreateBy(stored.getCreateBy());
			po.setCreateTime(stored.getCreateTime());
			return true;
		}
		// A stored non-draft always gets a new id. An id given but not found is kept as the new
		// row's id.
		if (stored != null || StringUtil.isEmpty(po.getDefId())) {
			po.setDefId(UniqueIdUtil.getId());
		}
		List<BpmDefinePo> versions = bpmDefineRepository.findVersions(po.getDefKey(), po.getParentDefId(), po.getParentNodeId());
		// One more than the version of the first entry found, or 1 when the key has none. For
		// example, a first entry at version 3 gives 4.
		po.setVersion(versions.isEmpty() ? 1 : versions.get(0).getVersion() + 1);
		po.setIsMain("N");
		// The new row is not in the engine yet, so no engine ids are carried over.
		po.setBpmnDefId(null);
		po.setBpmnDeployId(null);
		po.setCreateTime(now);
		return false;
	}

	/**
	 * The settings JSON of the definition as a BpmDefineSetting, or null when it has none. Every
	 * reminder is made one of this definition (and of its node), with no id yet.
	 */
	@SuppressWarnings("unchecked")
	private BpmDefineSetting buildSetting(BpmDefinePo po) {
		if (StringUtil.isBlank(po.getDefSetting())) {
			return null;
		}
		// Read after prepare, so reminders carry the final definition id.
		String defId = po.getDefId();
		Map<String, Object> settingMap = JacksonUtil.toMap(po.getDefSetting());

		BpmDefineGlobal global = JacksonBpmDefineGlobalSettinglBuilder.buildGlobal(settingMap);
		if (global.getReminders() != null) {
			for (IReminderDef reminder : global.getReminders()) {
				BpmTaskReminderPo reminderPo = (BpmTaskReminderPo) reminder;
				// The id is cleared so that saving creates the reminder anew.
				reminderPo.setId(null);
				reminderPo.setProcDefId(defId);
			}
		}

		List<BpmDefineNode> nodes = new ArrayList<>();
		// If the settings have no nodes, the result is an empty list.
		List<Map<String, Object>> nodeMaps = (List<Map<String, Object>>) settingMap.get("nodes");
		if (nodeMaps != null) {
			for (Map<String, Object> nodeMap : nodeMaps) {
				BpmDefineNode node = new BpmDefineNode();
				node.setId((String) nodeMap.get("id"));
				node.setNodeType((String) nodeMap.get("nodeType"));
				node.setAttributes(JacksonUtil.getDTOList(JacksonUtil.toJsonString(nodeMap.get("attributes")), Attribute.class));
				List<IReminderDef> reminders = new ArrayList<>();
				for (BpmTaskReminderPo reminderPo : JacksonUtil.getDTOList(JacksonUtil.toJsonString(nodeMap.get("reminders")), BpmTaskReminderPo.class)) {
					reminderPo.setId(null);
					reminderPo.setProcDefId(defId);
					reminderPo.setNodeId(node.getId());
					reminders.add(reminderPo);
				}
				node.setReminders(reminders);
				nodes.add(node);
			}
		}

		BpmDefineSetting setting = new BpmDefineSetting();
		setting.setGlobal(global);
		setting.setNodes(nodes);
		return setting;
	}

	/**
	 * Copies the bound business object of the settings onto the definition.
	 */
	private void applySetting(BpmDefinePo po, BpmDefineSetting setting) {
		if (setting == null) {
			return;
		}
		ProcBoDefine bo = setting.getGlobal().getBo();
		// Without a business object, the stored code and version are left unchanged.
		if (bo != null) {
			po.setBoCode(bo.getKey());
			po.setBoVersion(bo.getVersion());
		}
	}

	/**
	 * Keeps the extension of the definition (its id is the definition id) in step with the
	 * settings.
	 */
	private void saveExt(String defId, BpmDefineSetting setting) {
		// The extension id equals the definition id. It is created the first time the settings are
		// saved.
		BpmDefineExtPo ext = bpmDefineExtRepository.get(defId);
		if (ext == null) {
			ext = new BpmDefineExtPo();
			ext.setId(defId);
			ext.setDefId(defId);
			ext.setSysAlias(setting.getGlobal().getSysAlias());
			bpmDefineExt.create(ext);
		} else {
			ext.setSysAlias(setting.getGlobal().getSysAlias());
			bpmDefineExt.update(ext);
		}
	}
}
