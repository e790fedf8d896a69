/*
 * Turns a flat list of process-instance attachments into tree nodes grouped by type name. Both
 * methods give each distinct non-blank type name one group node, with an id generated the first
 * time that name is seen. Untyped attachments go to a fixed "其他附件" group with id "-1", which is
 * dropped when nothing lands in it. Group names are kept in a LinkedHashMap in first-seen order,
 * and each group node gets parent "0" and is inserted at the front of the result. build returns
 * group nodes followed by one leaf node per attachment, while buildMobile returns group nodes that
 * carry their raw attachment records as children.
 */
package com.lc.ibps.bpmn.builder;

import cn.hutool.core.io.FileUtil;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.bpmn.persistence.entity.BpmInstAttachmentPo;
import com.lc.ibps.bpmn.persistence.model.FmAttachmentTreeVo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.springframework.data.util.Pair;

/**
 * 
 * <pre>
 * ( 构造树数据 )
 * </pre>
 * 
 */
public class FmAttachmentTreeBuilder {

	/**
	 * 构造树数据
	 */
	public static List<FmAttachmentTreeVo> build(List<BpmInstAttachmentPo> list) {
		// Leaf nodes are appended here in input order; group nodes are prepended after the loop.
		List<FmAttachmentTreeVo> resData = Lists.newArrayList();

		// Maps type name to group id; the default group is seeded first so it ends up last after
		// the front-insertions below.
		Map<String, String> typeMap = Maps.newLinkedHashMap();
		typeMap.put("其他附件", "-1");// 默认的 定义 一个 其他附件根

		// Records whether any attachment fell into the default group, which decides if that group
		// survives.
		boolean hasPlainAtta = false;

		for (BpmInstAttachmentPo bpmInstAttachmentPo : list) {
			if (StringUtil.isBlank(bpmInstAttachmentPo.getTypeName())) {
				FmAttachmentTreeVo vo = new FmAttachmentTreeVo();
				vo.setId(bpmInstAttachmentPo.getAttachmentId());
				// Hutool's getPrefix drops the extension, so "report.pdf" becomes the node name
				// "report".
				vo.setName(FileUtil.getPrefix(bpmInstAttachmentPo.getAttachmentName()));
				vo.setParentId("-1");
				resData.add(vo);
				hasPlainAtta = true;
			} else {
				// 1.find type
				String parentId = typeMap.getOrDefault(bpmInstAttachmentPo.getTypeName(), UniqueIdUtil.getId());
				// 没找到 缓存下来
				typeMap.put(bpmInstAttachmentPo.getTypeName(), parentId);
				// 附件 信息
				FmAttachmentTreeVo vo = new FmAttachmentTreeVo();
				// The group id comes from the map when the type was seen before; otherwise the
				// freshly generated id is cached by the put above, so later attachments of the
				// same type share it.
				vo.setId(bpmInstAttachmentPo.getAttachmentId());
				vo.setName(FileUtil.getPrefix(bpmInstAttachmentPo.getAttachmentName()));
				vo.setParentId(parentId);
				resData.add(vo);
			}

		}
		// Without untyped attachments the default group would be an empty node, so it is removed
		// before group nodes are built.
		if(!hasPlainAtta) {
			typeMap.remove("其他附件");
		}
		// map 集合 封装 数据
		Set<Entry<String, String>> entries = typeMap.entrySet();
		Iterator<Entry<String, String>> it = entries.iterator();
		while (it.hasNext()) {
			Entry<String, String> entry = it.next();
			FmAttachmentTreeVo vo = new FmAttachmentTreeVo();
			vo.setId(entry.getValue());
			vo.setName(entry.getKey());
			vo.setParentId("0");
			// Inserting at index 0 reverses map order: for map order [其他附件, A, B] the result
			// starts B, A, 其他附件, then the leaves.
			resData.add(0, vo);// 在开头 插入分组节点
		}

		return resData;
	}

	public static List<FmAttachmentTreeVo> buildMobile(List<BpmInstAttachmentPo> list) {
		List<FmAttachmentTreeVo> resData = Lists.newArrayList();

		// Each value pairs the group id with the attachment records collected for that group,
		// which become the group's children.
		Map<String, Pair<String, List<BpmInstAttachmentPo>>> typeMap = Maps.newLinkedHashMap();
		typeMap.put("其他附件", Pair.of("-1", new ArrayList<>()));// 默认的 定义 一个 其他附件根

		boolean hasPlainAtta = false;

		for (BpmInstAttachmentPo bpmInstAttachmentPo : list) {
			if (StringUtil.isBlank(bpmInstAttachmentPo.getTypeName())) {
				FmAttachmentTreeVo vo = new FmAttachmentTreeVo();
				vo.setId(bpmInstAttachmentPo.getAttachmentId());
				vo.setName(FileUtil.getPrefix(bpmInstAttachmentPo.getAttachmentName()));
				vo.setParentId("-1");

				// The default entry is always present during the loop because it is only removed
				// afterwards.
				Pair<String, List<BpmInstAttachmentPo>> parentPair = typeMap.get("其他附件");
				parentPair.getSecond().add(bpmInstAttachmentPo);
				hasPlainAtta = true;
			} else {
				// 1.find type
				Pair<String, List<BpmInstAttachmentPo>> parentPair = typeMap.getOrDefault(bpmInstAttachmentPo.getTypeName(), Pair.of(UniqueIdUtil.getId(), new ArrayList<>()));
				// For a new type the pair comes from the getOrDefault default, so the put below is
				// what keeps this list and its first attachment in the map.
				parentPair.getSecond().add(bpmInstAttachmentPo);
				
				// 没找到 缓存下来
				typeMap.put(bpmInstAttachmentPo.getTypeName(), parentPair);
				// 附件 信息
				FmAttachmentTreeVo vo = new FmAttachmentTreeVo();
				vo.setId(bpmInstAttachmentPo.getAttachmentId());
				vo.setName(FileUtil.getPrefix(bpmInstAttachmentPo.getAttachmentName()));
				vo.setParentId(parentPair.getFirst());
			}

		}
		if(!hasPlainAtta) {
			typeMap.remove("其他附件");
		}
		// map 集合 封装 数据
		Set<Entry<String, Pair<String, List<BpmInstAttachmentPo>>>> entries = typeMap.entrySet();
		Iterator<Entry<String, Pair<String, List<BpmInstAttachmentPo>>>> it = entries.iterator();
		while (it.hasNext()) {
			Entry<String, Pair<String, List<BpmInstAttachmentPo>>> entry = it.next();
			FmAttachmentTreeVo vo = new FmAttachmentTreeVo();
			vo.setId(entry.getValue().getFirst());
			vo.setName(entry.getKey());
			vo.setParentId("0");
			// Children are the raw attachment records in input order, not converted tree nodes.
			vo.setChildrens(entry.getValue().getSecond());
			resData.add(0, vo);// 在开头 插入分组节点
		}

		return resData;
	}
}
