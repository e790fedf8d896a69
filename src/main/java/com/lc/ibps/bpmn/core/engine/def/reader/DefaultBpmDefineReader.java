/*
 * Builds and serves the parsed model of a process definition and answers node queries against it.
 * getBpmProcDefineSync loads the stored BPMN XML through BpmDefineRepository, parses it with
 * BpmnXmlUtil, and lets BpmProcDefineHandler fill in the nodes. When caching is enabled, it keeps
 * the result in a J2Cache region under a key built from the tenant and the id. The node lookups go
 * through getBpmProcDefine, so they share that cache. Embedded subprocesses are searched through
 * their child definitions, and a call activity is resolved by asking the repository for the called
 * definition and reading it the same way. The check methods parse raw XML without caching and
 * throw BaseException when gateway pairing or call-activity settings are invalid.
 */
package com.lc.ibps.bpmn.core.engine.def.reader;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.ITenantContext;
import com.lc.ibps.base.framework.utils.J2CacheUtil;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.define.NodeAttributes;
import com.lc.ibps.bpmn.api.model.node.AutoTaskDefine;
import com.lc.ibps.bpmn.api.model.node.CallActivityNodeDefine;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.node.SubProcNodeDefine;
import com.lc.ibps.bpmn.core.engine.def.handler.BpmProcDefineHandler;
import com.lc.ibps.bpmn.core.xml.BpmnXmlUtil;
import com.lc.ibps.bpmn.core.xml.element.Definitions;
import com.lc.ibps.bpmn.model.define.BpmProcDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;
import javax.xml.bind.JAXBException;

import net.oschina.j2cache.CacheChannel;
import net.oschina.j2cache.CacheObject;

import org.dom4j.DocumentException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

/**
 * 流程定义读取器 实现类
 */
@Repository
public class DefaultBpmDefineReader implements IBpmDefineReader{
	private static final Logger logger = LoggerFactory.getLogger(DefaultBpmDefineReader.class);

	/**
	 * 当前缓存分组Key
	 */
	private final static String GROUP_CACHE_KEY = "ibps.bpm.def";

	/**
	 * 当前缓存ID
	 */
	private String cacheKey = "BpmProcDefine.%s";

	/**
	 * Set on first use by getCache rather than by injection; read it only through getCache.
	 */
	private CacheChannel cache;

	
	/**
	 * Fallback for the per-class enabled property, used only while J2Cache reports that caching is
	 * active.
	 */
	@Value("${cache.default.enabled:true}")
	private boolean cacheOpenningDefault;
	
	/**
	 * Both collaborators are injected lazily, so the repository and tenant context are resolved on
	 * first use rather than at bean creation.
	 */
	@Resource
	@Lazy
	private BpmDefineRepository bpmDefineRepository;
	@Resource
	@Lazy
	private ITenantContext tenantContext;
	
	private CacheChannel getCache(){
		if(null == cache){
			cache = J2CacheUtil.getChannel();
		}
		return cache;
	}
	
	/**
	 * 是否支持缓存
	 * @return
	 */
	private boolean isCacheOpenning(){
		// The flag starts false, so if J2Cache is not caching, the cache is treated as off
		// whatever the properties say. Otherwise the property key is "cache." plus this class's
		// name plus ".enabled", and cacheOpenningDefault applies when the property is absent.
		boolean isCacheOpenning = false;
		if(J2CacheUtil.isCaching()){
			String propertyKey = StringUtil.build("cache", ".", this.getClass().getName(), ".enabled");
			isCacheOpenning = AppUtil.getProperty(propertyKey, Boolean.class, cacheOpenningDefault);
			if(logger.isDebugEnabled()){
				logger.debug("<==Cache Object==> key {} is open {}.",propertyKey, isCacheOpenning);
			}
		}
		return isCacheOpenning;
	}


	/**
	 * Returns the top-level node list of the definition; embedded subprocess children are not
	 * included. A missing definition gives an empty list with a warning rather than null.
	 */
	public List<IBpmNodeDefine> findNode(String procDefineId) {
		IBpmProcDefine bpmProcDefine = getBpmProcDefine(procDefineId);
		if(BeanUtils.isEmpty(bpmProcDefine)){//流程定义不存在或已被删除
			logger.warn("流程定义不存在或已被删除！{}", procDefineId);
			return Collections.emptyList();
		}
		return (List<IBpmNodeDefine>) bpmProcDefine.getBpmNodeDefineList();
	}

	public List<IBpmNodeDefine> findNodeWithoutSD(String procDefineId) {
		IBpmProcDefine bpmProcDefine = getBpmProcDefine(procDefineId);
		// The copy lets the iterator remove nodes without touching the definition's own list. Only
		// task-like nodes remain: start, end, subprocess, call activity and the three gateway
		// types are removed.
		List<IBpmNodeDefine> rs = new ArrayList<IBpmNodeDefine>(bpmProcDefine.getBpmNodeDefineList());
		IBpmNodeDefine node = null;
		for(Iterator<IBpmNodeDefine> ite = rs.iterator();ite.hasNext();){
			node = ite.next();
			if(node.getType().equals(NodeType.START) || node.getType().equals(NodeType.END)
					//子流程
					|| node.getType().equals(NodeType.SUBPROCESS)
					|| node.getType().equals(NodeType.CALLACTIVITY)
					//分支
					|| node.getType().equals(NodeType.EXCLUSIVEGATEWAY)
					|| node.getType().equals(NodeType.PARALLELGATEWAY)
					|| node.getType().equals(NodeType.INCLUSIVEGATEWAY)){
				ite.remove();
			}
		}
		return rs;
	}

	/**
	 * Walks incoming edges backwards from the given node and collects the nodes that come before
	 * it. Example: for start→A→B→C with C given, the walk adds B then A and stops at start, so rs
	 * is [B, A], and the reversal returns [A, B]. The given node itself is never included.
	 */
	public List<IBpmNodeDefine> findNodeNoStartEndBehand(String procDefineId,String nodeId) {
		List<IBpmNodeDefine> rs = new ArrayList<IBpmNodeDefine>();
		IBpmNodeDefine currNode = this.getNode(procDefineId, nodeId);
		this.getIncomingNode(rs, currNode, new HashSet<IBpmNodeDefine>());
		Collections.reverse(rs);
		return rs;
	}

    /**
     * 获得后边节点
     *
     * @param rs
     * @param currNode
     * @param path 当前路径上的节点，回到其中一个（流程中的环）时不再往回找
     */
    private void getIncomingNode(List<IBpmNodeDefine> rs, IBpmNodeDefine currNode, Set<IBpmNodeDefine> path) {
        List<IBpmNodeDefine> incomeNodeList = currNode.getIncomeNodeList();
        // A node with no incoming edges ends the branch. path.add returns false when the node is
        // already on the current path, which stops the walk from looping around a cycle in the
        // process.
        if (BeanUtils.isEmpty(incomeNodeList) || !path.add(currNode)) {
            return;
        }

        for (IBpmNodeDefine node : incomeNodeList) {
            // This is a break, not a continue: once a start or end node is met, any incoming nodes
            // listed after it in the same list are not visited.
            if (node.getType().equals(NodeType.START) || node.getType().equals(NodeType.END)) {
                break;
            }

            // 子流程
            if (node.getType().equals(NodeType.SUBPROCESS) || node.getType().equals(NodeType.CALLACTIVITY)
                    // 分支
                    || node.getType().equals(NodeType.EXCLUSIVEGATEWAY) || node.getType().equals(NodeType.PARALLELGATEWAY)
                    || node.getType().equals(NodeType.INCLUSIVEGATEWAY)
                    // 任务
                    || node.getType().equals(NodeType.SCRIPTTASK) || node.getType().equals(NodeType.SERVICETASK)
                    || node.getType().equals(NodeType.RECEIVETASK) || node.getType().equals(NodeType.SENDTASK)) {
                // Subprocesses, call activities, gateways and automatic task types are passed
                // through to reach their predecessors, but they are not added to the result.
                this.getIncomingNode(rs, node, path);
            } else {
                // Removing before adding moves a node reached again to the end, so each node
                // appears once at its last-seen position.
                rs.remove(node);
                rs.add(node);
                this.getIncomingNode(rs, node, path);
            }
        }
        // Taking the node off the path on the way back lets it be reached again along a different
        // branch; only a revisit within one path is blocked.
        path.remove(currNode);
    }

	/**
	 * Compares only top-level nodes of the definition, by equality of NodeType.
	 */
	public List<IBpmNodeDefine> findNodeByType(String procDefineId,NodeType nodeType) {
		IBpmProcDefine bpmProcDefine = getBpmProcDefine(procDefineId);
		List<IBpmNodeDefine> list = bpmProcDefine.getBpmNodeDefineList();
		List<IBpmNodeDefine> rtnList = new ArrayList<IBpmNodeDefine>();
		for(IBpmNodeDefine nodeDefine : list){
			if(nodeDefine.getType().equals(nodeType)){
				rtnList.add(nodeDefine);
			}
		}
		return rtnList;
	}

	@Override
	public List<IBpmNodeDefine> findNodeWithSubProcess(String procDefineId) {
		// Flattens the definition depth-first: each embedded subprocess node is followed directly
		// by all of its child nodes.
		List<IBpmNodeDefine> rtnList = new ArrayList<IBpmNodeDefine>();
		List<IBpmNodeDefine> bpmNodeDefines = findNode(procDefineId);
		
		getSubProcessBpmNodeDefines(bpmNodeDefines,rtnList);
		return rtnList;
	}
	
	/**
	 * Keeps only user tasks, sign tasks, subprocesses and call activities, expanding both embedded
	 * subprocesses and called definitions.
	 */
	public List<IBpmNodeDefine> findNodeWithSubProcessCalledActivity(String procDefineId) {
		List<IBpmNodeDefine> rtnList = new ArrayList<IBpmNodeDefine>();
		List<IBpmNodeDefine> bpmNodeDefines = findNode(procDefineId);
		
		getSubProcessCalledActivityBpmNodeDefines(bpmNodeDefines,rtnList);
		
		return rtnList;
	}

    /**
     * 获取包括引用子流程里面的节点列表
     *
     * @param bpmNodeDefines
     * @param rtnList
     */
    private void getSubProcessBpmNodeDefines(List<IBpmNodeDefine> bpmNodeDefines, List<IBpmNodeDefine> rtnList) {
        // Every node is added before it is checked, so a subprocess node precedes its children.
        // Example: [S, P(children X, Y), E] gives [S, P, X, Y, E].
        for (IBpmNodeDefine node : bpmNodeDefines) {
            rtnList.add(node);
            if (!NodeType.SUBPROCESS.equals(node.getType())) {
                continue;
            }
            SubProcNodeDefine subProcNodeDefine = (SubProcNodeDefine) node;
            {
                IBpmProcDefine<? extends IBpmProcExtendDefine> bpmProcDefine = subProcNodeDefine.getBpmChildProcDefine();
                // A subprocess without a parsed child definition is kept in the list but not
                // expanded.
                if(bpmProcDefine==null)
                    continue;
                // 子流程是否有引用的子流程
                List<IBpmNodeDefine> subBpmNodeDefs = bpmProcDefine.getBpmNodeDefineList();
                getSubProcessBpmNodeDefines(subBpmNodeDefs, rtnList);
            }
        }
    }

	/**
	 * 获取引用子流程列表，如果子流程引用外部节点，会递归获取引用外部节点里面的引用列表，形成树状结构
	 * @param bpmNodeDefines
	 * @param rtnList
	 */
	private void getSubProcessCalledActivityBpmNodeDefines(List<IBpmNodeDefine> bpmNodeDefines,List<IBpmNodeDefine> rtnList) {
		for (IBpmNodeDefine node : bpmNodeDefines) {
			// Other node types are skipped, and so are never expanded.
			if (!NodeType.USERTASK.equals(node.getType()) && !NodeType.SIGNTASK.equals(node.getType())
					&& !NodeType.SUBPROCESS.equals(node.getType()) && !NodeType.CALLACTIVITY.equals(node.getType())) {
				continue;
			}
			rtnList.add(node);
			if (NodeType.SUBPROCESS.equals(node.getType())) {
                SubProcNodeDefine subProcNodeDefine = (SubProcNodeDefine) node;
                {
                    IBpmProcDefine<? extends IBpmProcExtendDefine> bpmProcDefine = subProcNodeDefine.getBpmChildProcDefine();
                    if (bpmProcDefine == null)
                        continue;
                    // 子流程是否有引用的子流程
                    List<IBpmNodeDefine> subBpmNodeDefs = bpmProcDefine.getBpmNodeDefineList();
                    getSubProcessCalledActivityBpmNodeDefines(subBpmNodeDefs, rtnList);
                }
			} else if (NodeType.CALLACTIVITY.equals(node.getType())) {
                CallActivityNodeDefine callActivityNodeDefine = (CallActivityNodeDefine) node;
                // The called definition is looked up by the activity's flow key together with the
                // parent definition id and node id. Its nodes are then read through
                // findNodeWithSubProcessCalledActivity, which goes through getBpmProcDefine and
                // its cache, so nested call activities are expanded in turn.
                BpmDefinePo subDef = bpmDefineRepository.getCallActByDefKey(callActivityNodeDefine.getFlowKey(), callActivityNodeDefine.getBpmProcDefine().getProcDefineId(), node.getNodeId(), null, false);
                if (BeanUtils.isNotEmpty(subDef)) {
                    rtnList.addAll(findNodeWithSubProcessCalledActivity(subDef.getDefId()));
                }
			}
		}
	}

	@Override
	public IBpmNodeDefine getNode(String procDefineId, String nodeId) {
		// Top-level nodes are searched first; subprocess nodes are only searched when no top-level
		// node has the id. The result is null when nothing matches. Call activities are not
		// searched.
		List<IBpmNodeDefine> list = findNode(procDefineId);
		List<SubProcNodeDefine> listSub = new ArrayList<SubProcNodeDefine>();
		for(IBpmNodeDefine nodeDefine : list){
			if(nodeDefine.getNodeId().equals(nodeId)){
				return nodeDefine;
			}
			if(nodeDefine instanceof SubProcNodeDefine){
				listSub.add((SubProcNodeDefine)nodeDefine);
			}
		}
		if(listSub.size()>0){
			return this.findSubProcNodeDefineByNodeId(listSub, nodeId);
		}
		return null;
	}
	
	public IBpmNodeDefine getNodeByBpmn(String bpmnDefineId, String nodeId) {
		// Translates the BPMN definition id into a process definition id; a blank result means no
		// match and gives null.
		String procDefineId = bpmDefineRepository.getDefIdByBpmnDefId(bpmnDefineId);
		if(StringUtil.isBlank(procDefineId)){
			return null;
		}
		return this.getNode(procDefineId, nodeId);
	}

	/**
	 * 获取子流程节点定义
	 * @param subList
	 * @param nodeId
	 * @return
	 */
	private IBpmNodeDefine findSubProcNodeDefineByNodeId(List<SubProcNodeDefine> subList, String nodeId) {
		// For each subprocess, its direct children are checked before any nested subprocesses, and
		// nested ones are searched before moving to the next sibling subprocess. The first match
		// wins.
		for(SubProcNodeDefine nodeDefine : subList){
			List<IBpmNodeDefine> nodeList = nodeDefine.getBpmChildProcDefine().getBpmNodeDefineList();
			List<SubProcNodeDefine> nestSub = new ArrayList<SubProcNodeDefine>();
			for(IBpmNodeDefine tmpNodeDefine : nodeList){
				if(tmpNodeDefine.getNodeId().equals(nodeId)){
					return tmpNodeDefine;
				}
				if(tmpNodeDefine instanceof SubProcNodeDefine){
					nestSub.add((SubProcNodeDefine)tmpNodeDefine);
				}
			}
			if(nestSub.size()>0){
				IBpmNodeDefine nestNode = this.findSubProcNodeDefineByNodeId(nestSub, nodeId);
				if(nestNode != null){
					return nestNode;
				}
			}
		}
		return null;
	}

	@Override
	public IBpmProcDefine getBpmProcDefine(String procDefineId) {
		// Delegates with true; whether the cache is used still depends on isCacheOpenning.
		return this.getBpmProcDefineSync(procDefineId, true);
	}
	

    public IBpmProcDefine getBpmProcDefine(String procDefineId, boolean isCache) {
        return this.getBpmProcDefineSync(procDefineId, isCache);
    }
	
	public IBpmProcDefine getBpmProcDefineByBpmn(String bpmnDefineId) {
		return this.getBpmProcDefineSyncByBpmn(bpmnDefineId, true);
	}

    public IBpmProcDefine getBpmProcDefineByBpmn(String bpmnDefineId, boolean isCache) {
        return this.getBpmProcDefineSyncByBpmn(bpmnDefineId, isCache);
    }
	
	/**
	 * The tenant prefix keeps each tenant's entries apart. Example: tenant "t1" and id "42" give
	 * the key "t1.BpmProcDefine.42".
	 */
	private String cacheId(String id) {
		return StringUtil.build(getCurrentTenantId(), ".", String.format(this.cacheKey, id));
	}
	
	private String getCurrentTenantId() {
		return this.tenantContext.getCurrentTenantId();
	}
	
	/**
	 * 根据bpmn定义id获取流程定义
	 * @param bpmnDefineId
	 * @param isCache
	 * @return
	 */
	private BpmProcDefine getBpmProcDefineSyncByBpmn(String bpmnDefineId, boolean isCache) {
		// Null is returned when the BPMN id maps to no process definition.
		String procDefineId = bpmDefineRepository.getDefIdByBpmnDefId(bpmnDefineId);
		if(StringUtil.isBlank(procDefineId)){
			return null;
		}else{
			return this.getBpmProcDefineSync(procDefineId, isCache);
		}
	}
	
	
	/**
	 * 获取流程平台模型
	 * @param procDefineId
	 * @param isCache
	 */
	private BpmProcDefine getBpmProcDefineSync(String procDefineId, boolean isCache){
		BpmProcDefine bpmProcDefine=null;
		String cacheKey = this.cacheId(procDefineId);
		//缓存中存在时，直接获取解析后的平台模型
		if(isCacheOpenning() && getCache().exists(GROUP_CACHE_KEY, cacheKey)){
			CacheObject cacheObject = getCache().get(GROUP_CACHE_KEY, cacheKey, true);
			return (BpmProcDefine) cacheObject.getValue();
		}
		
		// 获得BPMN的XML格式的内容
		BpmDefinePo bpmDefinePo = this.bpmDefineRepository.getByDefId(procDefineId,true);
		// A missing record gives null and is not cached, so every lookup of an unknown id reaches
		// the repository.
		if(null==bpmDefinePo) return bpmProcDefine;
		
		String bpmnXml = bpmDefinePo.getBpmnXml();
		try {
			// Any exception from parsing or attribute handling is wrapped in BaseException. The
			// cache write below is therefore only reached after a successful parse.
			bpmProcDefine = getBpmProcDefineByBpmnXml(procDefineId, bpmnXml);
			//获得扩展属性
			if(BeanUtils.isNotEmpty(bpmDefinePo.getBpmDefineExtPo())){
			    String sysAlias = bpmDefinePo.getBpmDefineExtPo().getSysAlias();
			    bpmProcDefine.setSysAlias(sysAlias);
			}
        } catch (Exception e) {
            throw new BaseException(e);
        }
		
		//缓存开启时写入缓存
		if(isCacheOpenning()){
			// The entry stays until cleanCache evicts it, so later reads return this model even if
			// the stored XML changes.
			getCache().set(GROUP_CACHE_KEY, cacheKey, bpmProcDefine);
		}
		return bpmProcDefine;
	}
	
	
    /**
     * 根据xml生成平台可识别的流程定义
     * @param procDefineId
     * @param bpmnXml
     * @throws JAXBException
     * @throws IOException
     */
	private BpmProcDefine getBpmProcDefineByBpmnXml(String procDefineId,String bpmnXml) throws JAXBException, IOException{
		// Null is returned when the XML yields no definitions element or no process element.
		Definitions definitions = BpmnXmlUtil.getDefinitionsByXml(bpmnXml);
		if(definitions==null){
			return null;//没有定义
		}
		com.lc.ibps.bpmn.core.xml.element.Process process = BpmnXmlUtil.getProcess(definitions);
		if(process==null){
			return null;//没有流程
		}
		
		// BPM 流程定义
		BpmProcDefine bpmProcDefine = new BpmProcDefine();
		bpmProcDefine.setProcDefineId(procDefineId);
		bpmProcDefine.setProcDefineName(process.getName());
		// The name and key come from the process element; the handler fills in nodes and extended
		// attributes afterwards.
		bpmProcDefine.setProcDefineKey(process.getId());
		//获得流程定义
		BpmProcDefineHandler.INSTANCE.handleBpmProcDefine(bpmProcDefine, definitions, process);//获得流程定义、流程定义扩展属性
		
		return bpmProcDefine;
	}

	@Override
	public List<IBpmNodeDefine> findBpmNodeDefineListByXml(String bpmnXml) throws JAXBException, IOException {
		// Parses only the node list. The returned nodes belong to a throwaway definition with no
		// id, and nothing is cached.
		Definitions definition = BpmnXmlUtil.getDefinitionsByXml(bpmnXml);
		if(BeanUtils.isEmpty(definition)){
			return null;
		}
		com.lc.ibps.bpmn.core.xml.element.Process process = BpmnXmlUtil.getProcess(definition);
		if(BeanUtils.isEmpty(process)){
			return null;
		}
		BpmProcDefine bpmProcDefine = new BpmProcDefine();
		BpmProcDefineHandler.INSTANCE.getBpmNodeDefineList(bpmProcDefine, process);
		return bpmProcDefine.getBpmNodeDefineList();
	}
	
	
	@Override
	public void cleanCache(String procDefineId) {
		// Evicts only the current tenant's entry for this id, and does nothing when caching is
		// off.
		if(isCacheOpenning()){
			getCache().evict(GROUP_CACHE_KEY, this.cacheId(procDefineId));
		}
	}

	@Override
	public IBpmNodeDefine getStartEvent(String procDefineId) {
		// Returns the first START node among top-level nodes, or null if there is none.
		IBpmProcDefine bpmProcDefine = this.getBpmProcDefine(procDefineId);
		List<IBpmNodeDefine> list = bpmProcDefine.getBpmNodeDefineList();
		for(IBpmNodeDefine nodeDefine : list){
			if(nodeDefine.getType().equals(NodeType.START)){
				return nodeDefine;
			}
		}
		return null;
	}

	public List<IBpmNodeDefine> findEndEventWithSubProcess(String procDefineId){
		List<IBpmNodeDefine> nodeList = new ArrayList<IBpmNodeDefine>();
		// Uses the flattened list, so end events inside embedded subprocesses are included.
		List<IBpmNodeDefine> list = this.findNodeWithSubProcess(procDefineId);
		for(IBpmNodeDefine nodeDefine : list){
			if(nodeDefine.getType().equals(NodeType.END)){
				nodeList.add(nodeDefine);
			}
		}
		return nodeList;
	}
	
	public List<IBpmNodeDefine> findAutomaticNode(String procDefineId) {
		List<IBpmNodeDefine> nodeList = new ArrayList<IBpmNodeDefine>();
		List<IBpmNodeDefine> list = this.findNodeWithSubProcess(procDefineId);
		for(IBpmNodeDefine nodeDefine : list){
			// Gateways, any class inheriting AutoTaskDefine, and start and end events count as
			// automatic, including those inside embedded subprocesses.
			if(nodeDefine.getType().equals(NodeType.EXCLUSIVEGATEWAY)
					||nodeDefine.getType().equals(NodeType.PARALLELGATEWAY)
					||nodeDefine.getType().equals(NodeType.INCLUSIVEGATEWAY)
					||BeanUtils.isInherit(nodeDefine.getClass(), AutoTaskDefine.class)
					||nodeDefine.getType().equals(NodeType.END)
					||nodeDefine.getType().equals(NodeType.START)){
				nodeList.add(nodeDefine);
			}
		}
		return nodeList;
	}
	
	public List<IBpmNodeDefine> findEndEvent(String procDefineId) {
		List<IBpmNodeDefine> nodeList = new ArrayList<IBpmNodeDefine>();
		IBpmProcDefine bpmProcDefine = this.getBpmProcDefine(procDefineId);
		
		List<IBpmNodeDefine> list = bpmProcDefine.getBpmNodeDefineList();
		for(IBpmNodeDefine nodeDefine : list){
			if(nodeDefine.getType().equals(NodeType.END)){
				nodeList.add(nodeDefine);
			}
		}
		
		return nodeList;
	}
	
	public List<IBpmNodeDefine> findStartNode(String procDefineId) {
		IBpmNodeDefine nodeDefine = this.getStartEvent(procDefineId);
		// Returns the nodes directly after the start event, which may include gateways or
		// subprocesses.
		return nodeDefine.getOutgoingNodeList();
	}
	
	@Override
	public List<IBpmNodeDefine> findFistNodeOnlyUserTask(String procDefineId) {
		IBpmNodeDefine nodeDefine = this.getStartEvent(procDefineId);
		// Passes through gateways and subprocess starts to reach the first user or sign tasks.
		// Example: start→exclusive gateway→(U1, U2) gives [U1, U2].
		return onlyFilterOutUserTask(nodeDefine.getOutgoingNodeList());
	}

	public boolean isStartNode(String procDefineId, String nodeId) {
		List<IBpmNodeDefine> nodes = this.findStartNode(procDefineId);
		// True only for nodes directly connected to the start event, not for user tasks reached
		// through a gateway.
		for(IBpmNodeDefine node : nodes){
			if(node.getNodeId().equals(nodeId)){
				return true;
			}
		}
		return false;
	}

    public boolean validNodeType(String procDefineId, String nodeId, NodeType nodeType) {
        IBpmNodeDefine nodeDefine = this.getNode(procDefineId, nodeId);
        // Expects the node to exist; getNode returns null for an unknown id.
        return nodeDefine.getType().equals(nodeType);
    }

    public boolean isContainCallActivity(String procDefineId) {
        IBpmProcDefine bpmProcDefine = this.getBpmProcDefine(procDefineId);
        List<IBpmNodeDefine> list = bpmProcDefine.getBpmNodeDefineList();
        for (IBpmNodeDefine nodeDefine : list) {
            // Checks top-level nodes only; call activities inside embedded subprocesses are not
            // seen here.
            if (nodeDefine.getType().equals(NodeType.CALLACTIVITY)) {
                return true;
            }
        }
        return false;
    }

	public void checkInclusiveGateway(String xml) {
		BpmProcDefine bpmProcDefine = parseBpmProcDefine(xml);
        if(bpmProcDefine==null)
            return;
		List<IBpmNodeDefine> inclusiveGatewaysWithoutSubproccess = bpmProcDefine.getInclusiveGateways(false);
		// Exactly one inclusive gateway means it has no partner and is rejected; zero, two or more
		// pass. The list passed false is checked before the list passed true.
		if(inclusiveGatewaysWithoutSubproccess.size() == 1){
			throw new BaseException(StateEnum.ERROR_BPMN_BRANCH_SYNCHRONIZATION_GATEWAY_MISSING_MAIN_DOUBLE.getCode(), StateEnum.ERROR_BPMN_BRANCH_SYNCHRONIZATION_GATEWAY_MISSING_MAIN_DOUBLE.getText());
		}
		List<IBpmNodeDefine> inclusiveGatewaysWithSubproccess = bpmProcDefine.getInclusiveGateways(true);
		if(inclusiveGatewaysWithSubproccess.size() == 1){
			throw new BaseException(StateEnum.ERROR_BPMN_BRANCH_SYNCHRONIZATION_GATEWAY_MISSING_INLINE_SUBPROCESS_DOUBLE.getCode(), StateEnum.ERROR_BPMN_BRANCH_SYNCHRONIZATION_GATEWAY_MISSING_INLINE_SUBPROCESS_DOUBLE.getText());
		}
		
		
	}

	public void checkParallelGateway(String xml) {
		BpmProcDefine bpmProcDefine = parseBpmProcDefine(xml);
        if(bpmProcDefine==null)
            return;
		List<IBpmNodeDefine> parallelGatewaysWithoutSubproccess = bpmProcDefine.getParallelGateways(false);
		
		// Both gateway lists must pass the same pairing rule, checked in this order.
		checkParallelGateway(parallelGatewaysWithoutSubproccess);
		
		List<IBpmNodeDefine> parallelGatewaysWithSubproccess = bpmProcDefine.getParallelGateways(true);
		checkParallelGateway(parallelGatewaysWithSubproccess);
	}

	private void checkParallelGateway(List<IBpmNodeDefine> parallelGateways) {
		// A single gateway is rejected at once. Otherwise each gateway that has attributes is
		// recorded as a fork or a join.
		if(parallelGateways.size() == 1){
			throw new BaseException(StateEnum.ERROR_BPMN_SYNC_GATEWAY_MISSING_MAIN_DOUBLE.getCode(), StateEnum.ERROR_BPMN_SYNC_GATEWAY_MISSING_MAIN_DOUBLE.getText());
		}
		
		boolean hasFork=false;
		boolean hasJoin=false;
		
		int nullCount=0;
		
		for(IBpmNodeDefine nodeDefine : parallelGateways){
			NodeAttributes nodeAttributes = nodeDefine.getLocalProperties();
			if(BeanUtils.isEmpty(nodeAttributes)){
				nullCount++;
				continue;
			}
			if ("fork".equals(nodeAttributes.getGatewayType())) {
				hasFork=true;
				continue;
			} 
			
			if("join".equals(nodeAttributes.getGatewayType())) {
				hasJoin=true;
			}
		}
		
		//子流程里边的合并发散节点不会有正确的属性，过滤掉。
		if(nullCount==parallelGateways.size()) return;
		
		// Example: [fork, join] passes; [fork, fork] fails with no join; [fork, gateway without
		// attributes] fails because nullCount is 1 but the size is 2.
		if(!hasFork || !hasJoin){
			throw new BaseException(StateEnum.ERROR_BPMN_SYNC_GATEWAY_MISSING_MAIN_DOUBLE.getCode(), StateEnum.ERROR_BPMN_SYNC_GATEWAY_MISSING_MAIN_DOUBLE.getText());
		}
	}

    

    public void checkCallActivity(String xml) throws DocumentException {
        BpmProcDefine bpmProcDefine = parseBpmProcDefine(xml);
        if (bpmProcDefine == null)
            return;
        List<IBpmNodeDefine> callActivitysWithoutSubproccess = bpmProcDefine.getCallActivitys(false);

        StringBuilder builder = new StringBuilder();
        for (IBpmNodeDefine callActivity : callActivitysWithoutSubproccess) {
            // Collects the node id of every call activity whose flow key is blank.
            if (StringUtil.isBlank(((CallActivityNodeDefine) callActivity).getFlowKey())) {
                builder.append(callActivity.getNodeId()).append(",");
            }
        }

        if (builder.length() > 0) {
            // Drops the trailing comma. Example: ids c1 and c2 give "c1,c2", which is formatted
            // into the error text and also passed as an argument.
            builder.setLength(builder.length() - 1);
            throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_SUB_PROCESS_ID.getCode(), String.format(StateEnum.ERROR_BPMN_DEFINITION_SUB_PROCESS_ID.getText(), builder.toString()), builder.toString());
        }
    }


	public void checkSubProcess(String xml) throws DocumentException {
		
		BpmProcDefine bpmProcDefine = parseBpmProcDefine(xml);
        if(bpmProcDefine==null)
            return;
		List<IBpmNodeDefine> callActivitysInSubProccess = bpmProcDefine.getCallActivitysInSubProccess();
		// Any call activity found inside an embedded subprocess makes the whole definition
		// invalid.
		if(BeanUtils.isNotEmpty(callActivitysInSubProccess)){
			throw new BaseException(StateEnum.ERROR_BPMN_DEFINITION_SUB_PROCESS_EXTERNAL_IN_INTERNAL.getCode(), StateEnum.ERROR_BPMN_DEFINITION_SUB_PROCESS_EXTERNAL_IN_INTERNAL.getText());
		}
	}
	
    /**
     * XML that cannot be read fails the check; XML without a process gives null.
     */
    private BpmProcDefine parseBpmProcDefine(String xml) {
        // The id is null because XML under check need not be stored yet. Unreadable XML throws,
        // while XML without a process returns null and the check methods skip it.
        try {
            return getBpmProcDefineByBpmnXml(null, xml);
        } catch (JAXBException | IOException e) {
            throw new BaseException(e);
        }
    }

	
	/**
	 * 获取主节点配置，可过滤掉子流程
	 */
	@Override
	public List<IBpmNodeDefine> findMainNode(String procDefineId,Boolean ignoreSub){
		IBpmProcDefine<?> def = getBpmProcDefine(procDefineId);
		List<IBpmNodeDefine> list = new ArrayList<IBpmNodeDefine>();
		List<IBpmNodeDefine> nodes = def.getBpmNodeDefineList();
		for(IBpmNodeDefine node:nodes){
			// ignoreSub is unboxed here, so it must not be null.
			if(ignoreSub) {
				if (NodeType.CALLACTIVITY.equals(node.getType()) || NodeType.SUBPROCESS.equals(node.getType())) {
					continue;
				}
			}
			list.add(node);
		}
		return list;
	}
	
	
	/**
	 * 获取子流程的节点配置
	 */
	@Override
	public List<IBpmNodeDefine> findSubProcessNode(String procDefineId,String nodeId){
		IBpmProcDefine<?> def = getBpmProcDefine(procDefineId);
		List<IBpmNodeDefine> subList = def.getBpmNodeDefineList();
		for(IBpmNodeDefine nodeDefine:subList){
			// Only top-level subprocess nodes are matched; nested subprocesses and call activities
			// are not searched. No match gives an empty list.
			if(nodeDefine instanceof SubProcNodeDefine){
				if(nodeDefine.getNodeId().equals(nodeId)){
					return ((SubProcNodeDefine)nodeDefine).getBpmChildProcDefine().getBpmNodeDefineList();
				}
			}
		}
		return Collections.EMPTY_LIST;
	}
	
	public List<IBpmNodeDefine> findSubProcessStartNode(String procDefineId,String nodeId){
		List<IBpmNodeDefine> nodes = this.findSubProcessNode(procDefineId, nodeId);
		for(IBpmNodeDefine nodeDefine:nodes){
			// Returns the nodes following the subprocess's start event. The result is null when no
			// start is found, including when nodeId is not a subprocess.
			if(nodeDefine.getType().equals(NodeType.START)){
				return nodeDefine.getOutgoingNodeList();
			}
		}
		return null;
	}

	public List<String> findAllNodeName(List<String> procDefIds){
		// The linked set removes duplicate names while keeping the order in which names are first
		// seen across all definitions.
		Set<String> nodeNameSet = Sets.newLinkedHashSet();
		for(String procDefId:procDefIds){
			List<IBpmNodeDefine> nodes = this.findNodeWithSubProcessCalledActivity(procDefId);
			for(IBpmNodeDefine node:nodes){
                nodeNameSet.add(node.getName());
            }
		}
		return Lists.newArrayList(nodeNameSet);
	}
	
	
	/**
	 * Each outgoing node of the start event is resolved separately, and the results are appended
	 * in that order.
	 */
	private List<IBpmNodeDefine> onlyFilterOutUserTask(List<IBpmNodeDefine> nodeDefines){
		List<IBpmNodeDefine> resultNodes = new ArrayList<IBpmNodeDefine>();
		for(IBpmNodeDefine nodeDefine:nodeDefines){
			this.filterOutUserTask(resultNodes, nodeDefine);
		}
		return resultNodes;
	}
	
	/**
	 * 过滤得到用户任务节点
	 * @param resultNodes
	 * @param nodeDefine
	 */
	private void filterOutUserTask(List<IBpmNodeDefine> resultNodes, IBpmNodeDefine nodeDefine){
		
		// A user or sign task is collected and not followed further, so only the first such task
		// on each path is returned.
		if(nodeDefine.getType().equals(NodeType.USERTASK)
				|| nodeDefine.getType().equals(NodeType.SIGNTASK)){
			resultNodes.add(nodeDefine);//同路径上用户任务节点过滤
		}
		
		// The start event and gateways are transparent: the search continues into every outgoing
		// branch. Other node types, such as script tasks, end the branch without adding anything.
		if(nodeDefine.getType().equals(NodeType.START) 
				|| nodeDefine.getType().equals(NodeType.INCLUSIVEGATEWAY)
				|| nodeDefine.getType().equals(NodeType.PARALLELGATEWAY) 
				|| nodeDefine.getType().equals(NodeType.EXCLUSIVEGATEWAY)){
			for(IBpmNodeDefine bpmNodeDefine:nodeDefine.getOutgoingNodeList()){
				filterOutUserTask(resultNodes, bpmNodeDefine);//或分支必须判断
			}
		}
		
		if(nodeDefine.getType().equals(NodeType.SUBPROCESS)){//子流程支持
			SubProcNodeDefine subProcNodeDefine = (SubProcNodeDefine) nodeDefine;
			// For an embedded subprocess, the search continues from the nodes following the
			// child's start event.
			List<IBpmNodeDefine> subList = subProcNodeDefine.getBpmChildProcDefine().getBpmNodeDefineList();
			for(IBpmNodeDefine bpmNodeDefine:subList){
				if(bpmNodeDefine.getType().equals(NodeType.START)){
					//子流程开始节点下无分支情况
					for(IBpmNodeDefine outgoingNode:bpmNodeDefine.getOutgoingNodeList()){
						filterOutUserTask(resultNodes, outgoingNode);
					}
				}
			}
		}
		
		if(nodeDefine.getType().equals(NodeType.CALLACTIVITY)){//外部子流程
		    CallActivityNodeDefine callActivityNodeDefine = (CallActivityNodeDefine) nodeDefine;
            // For a call activity, the called definition is resolved the same way as in
            // getSubProcessCalledActivityBpmNodeDefines. The search then continues from the nodes
            // following its start event, so user tasks of the called process can be returned.
            BpmDefinePo subDef = bpmDefineRepository.getCallActByDefKey(callActivityNodeDefine.getFlowKey(),callActivityNodeDefine.getBpmProcDefine().getProcDefineId(),nodeDefine.getNodeId(), null, false);
            if(BeanUtils.isNotEmpty(subDef)){
            	//子流程开始节点下无分支情况
            	List<IBpmNodeDefine> startNodes = findStartNode(subDef.getDefId());
				for(IBpmNodeDefine outgoingNode:startNodes){
					filterOutUserTask(resultNodes, outgoingNode);
				}
            }
		}
		
		if(nodeDefine.getType().equals(NodeType.END)){
			return;//结束节点判断
		}
		
	}

	
}
