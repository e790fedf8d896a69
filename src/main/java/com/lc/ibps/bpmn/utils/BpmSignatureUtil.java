/*
 * Decides whether an approval action should stamp a signature onto the instance's file and, if so,
 * builds the request and passes it to FwSignatureUtil.signature. The script-parameter entry looks
 * up the current node definition from the process definition id and node id, copies the bean
 * properties into a FwSignatureParamVo and delegates to the main entry. That entry checks the
 * action, the process-level signature switch and the skip-task switch, then loads the instance
 * from the live store or from history. It then builds the request: a node-level certificate
 * overrides the process one, and the keyword layout comes from the node's JSON keyword settings,
 * selected by the process-level keyword mode.
 */
package com.lc.ibps.bpmn.utils;

import cn.hutool.core.date.DateUtil;

import com.fw.signature.entity.FwSignatureVo;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.fw.utils.FwSignatureUtil;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.define.BpmDefineAttributes;
import com.lc.ibps.bpmn.api.model.define.NodeAttributes;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.fw.entity.FwSignatureParamVo;
import com.lc.ibps.bpmn.fw.entity.FwSignatureScriptParamVo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmSignatureSettingPo;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmSignatureSettingRepository;

import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless static helpers; repositories and the definition reader are fetched from AppUtil on
 * each call instead of being held in fields.
 */
public class BpmSignatureUtil {

	private static final Logger log = LoggerFactory.getLogger(BpmSignatureUtil.class);


	/**
	 * Entry for callers that only know the definition id and node id; curNode must be set before
	 * delegating because the main method reads both the process attributes and the local node
	 * properties through it.
	 */
	public static void fwSignature(FwSignatureScriptParamVo fwSignatureScriptParamVo){
		IBpmDefineReader bpmDefineReader = AppUtil.getBean(IBpmDefineReader.class);

		IBpmNodeDefine curNode = bpmDefineReader.getNode(fwSignatureScriptParamVo.getProcDefId(), fwSignatureScriptParamVo.getNodeId());

		FwSignatureParamVo fwSignatureParamVo = new FwSignatureParamVo();
		BeanUtils.copyProperties(fwSignatureScriptParamVo,fwSignatureParamVo);
		fwSignatureParamVo.setCurNode(curNode);

		fwSignature(fwSignatureParamVo);
	}

	/**
	 *  签名
	 * @param fwSignatureParamVo
	 */
	public static void fwSignature(FwSignatureParamVo fwSignatureParamVo) {
		// Signing continues when either the action name equals the agree status key or the action
		// type is APPROVE; it stops here only when neither matches.
		if (!NodeStatus.AGREE.getKey().equals(fwSignatureParamVo.getActionName()) && !ActionType.APPROVE.equals(fwSignatureParamVo.getActionType())) {
			return;
		}
		// Process-level extend attributes hold the signature switch, the skip-stamp switch, the
		// certificate and the keyword mode, name format and content used below.
		BpmDefineAttributes bpmDefineAttributes = fwSignatureParamVo.getCurNode().getBpmProcDefine().getBpmProcExtendDefine().getExtendAttributes();
		String processSignature = bpmDefineAttributes.getProcessSignature();
		// Only the exact value "Y" enables signing; null, lowercase "y" or any other value returns
		// without signing.
		if (!"Y".equals(processSignature)) {
			if (log.isDebugEnabled()) {
				log.debug("The process is not allow to signature.");
			}
			return;
		}

		String skipNodeStamp = bpmDefineAttributes.getSkipNodeStamp();
		// For skipped tasks, stamping also needs skipNodeStamp to be "Y"; tasks that are not
		// skipped ignore this switch.
		if (fwSignatureParamVo.isSkip() && !"Y".equals(skipNodeStamp)) {
			if (log.isDebugEnabled()) {
				log.debug("The process is not allow to signature of skip task.");
			}
			return;
		}

		BpmInstRepository bpmInstRepository = AppUtil.getBean(BpmInstRepository.class);
		// When the live lookup finds nothing, the history lookup by the same id supplies the
		// instance; the builder reads sqwjId and wbdh from whichever was found.
		BpmInstPo instance = bpmInstRepository.get(fwSignatureParamVo.getInstId());
		if (BeanUtils.isEmpty(instance)) {
			instance = bpmInstRepository.getHistoryByInstId(fwSignatureParamVo.getInstId());
		}

		FwSignatureVo fwSignatureVo = buildFwSignatureVo(instance, fwSignatureParamVo, bpmDefineAttributes);
		FwSignatureUtil.signature(fwSignatureVo);
	}

	private static FwSignatureVo buildFwSignatureVo(BpmInstPo instance, FwSignatureParamVo fwSignatureParamVo, BpmDefineAttributes bpmDefineAttributes) {
		// The process-level certificate is the default signature type; a non-blank node
		// certificate replaces it just below.
		String certificate = bpmDefineAttributes.getCertificate();


		String stampKeywordSetting = bpmDefineAttributes.getStampKeywordSetting();
		String stampKeywordName = bpmDefineAttributes.getStampKeywordName();
		String stampKeywordContent = bpmDefineAttributes.getStampKeywordContent();
		// The process-level keyword content is split on commas; none gives no parts.
		String[] stampKeywordContentArray = StringUtil.split(stampKeywordContent, ",");

		NodeAttributes nodeAttributes = fwSignatureParamVo.getCurNode().getLocalProperties();

		String nodeCertificate = nodeAttributes.getCertificate();
		if (StringUtil.isNotBlank(nodeCertificate)) {
			certificate = nodeCertificate;
		}
		String nodeStampKeyword = nodeAttributes.getStampKeyword();
		// The node's stampKeyword is JSON; the entry under the key named by the keyword mode (for
		// example "custom") becomes the settings map used by buildOfCustom.
		Map<String, Object> nodeStampKeywordMap = JacksonUtil.toMapRecursion(nodeStampKeyword);
		Map<String, Object> stampKeywordSettingMap = MapUtil.get(nodeStampKeywordMap, stampKeywordSetting);

		FwSignatureVo fwSignatureVo = new FwSignatureVo();

		// A non-null sqwjId on the request wins over the instance's value; an empty string is
		// non-null, so it is also kept.
		String sqwjId = Optional.ofNullable(fwSignatureParamVo.getSqwjId())
				.orElse(instance.getSqwjId());

		fwSignatureVo.setFileId(sqwjId);
		fwSignatureVo.setSignatureType(certificate);
		fwSignatureVo.setPersonCode(fwSignatureParamVo.getPersonCode());
		String personName = fwSignatureParamVo.getPersonName();
		// With "nameAndCode" (any case) the code is put in parentheses before the name, so code
		// 1001 and name Ann give "(1001)Ann"; otherwise the name is used as is.
		if ("nameAndCode".equalsIgnoreCase(stampKeywordName)) {
			personName = StringUtil.build("(", fwSignatureParamVo.getPersonCode(), ")", personName);
		}
		fwSignatureVo.setPersonName(personName);
		// wbdh is copied only when it is not blank, so a blank value on the instance leaves the
		// request field untouched.
		if (StringUtil.isNotBlank(instance.getWbdh())) {
			fwSignatureVo.setWbdh(instance.getWbdh());
		}

		BpmSignatureSettingRepository bpmSignatureSettingRepository = AppUtil.getBean(BpmSignatureSettingRepository.class);
		// The signature setting is keyed by person id; when one exists, its attachment id becomes
		// the handwritten image sent with the request.
		BpmSignatureSettingPo bpmSignatureSettingPo = bpmSignatureSettingRepository.get(fwSignatureParamVo.getPersonId());
		if (BeanUtils.isNotEmpty(bpmSignatureSettingPo)) {
			fwSignatureVo.setHandWrittenImgId(bpmSignatureSettingPo.getAttachmentId());
		}

		FwSignatureVo.KeyWordPo keyWordPo = buildKeyWordPo(fwSignatureParamVo, stampKeywordSetting, stampKeywordName, stampKeywordContentArray, stampKeywordSettingMap);
		fwSignatureVo.setKeyWordPo(keyWordPo);


		return fwSignatureVo;
	}

	/**
	 * The mode is compared ignoring case; any mode other than "file" or "custom", including null,
	 * returns null, so the request carries no keyword positions.
	 */
	private static FwSignatureVo.KeyWordPo buildKeyWordPo(FwSignatureParamVo fwSignatureParamVo, String stampKeywordSetting, String stampKeywordName, String[] stampKeywordContentArray, Map<String, Object> stampKeywordSettingMap) {
		FwSignatureVo.KeyWordPo keyWordPo = null;
		if ("file".equalsIgnoreCase(stampKeywordSetting)) {
			keyWordPo = buildOfFile(fwSignatureParamVo, stampKeywordSetting, stampKeywordSettingMap);
		} else if ("custom".equalsIgnoreCase(stampKeywordSetting)) {
			keyWordPo = buildOfCustom(fwSignatureParamVo, stampKeywordSetting, stampKeywordName, stampKeywordContentArray, stampKeywordSettingMap);
		}
		return keyWordPo;
	}

	private static FwSignatureVo.KeyWordPo buildOfCustom(FwSignatureParamVo fwSignatureParamVo, String stampKeywordSetting
			, String stampKeywordName, String[] stampKeywordContentArray, Map<String, Object> stampKeywordSettingMap) {

		if (log.isDebugEnabled()) {
			log.debug("stampKeywordSetting={}, stampKeywordName={}, stampKeywordContentArray={}, stampKeywordSettingMap={}"
					, stampKeywordSetting, stampKeywordName, stampKeywordContentArray, stampKeywordSettingMap);
		}
		FwSignatureVo.KeyWordPo keyWordPo = new FwSignatureVo.KeyWordPo();

		// The approver entry is read without the emptiness check used for opinion, time and
		// result; its size and stampKeyword set the top-level font size and keyword.
		Map<String,Object> approverSetting = MapUtil.get(stampKeywordSettingMap, "approver");
		Integer approverFontSize = MapUtil.getInteger(approverSetting, "size");
		keyWordPo.setFontSize(approverFontSize);
		String approverKeyword = MapUtil.getString(approverSetting, "stampKeyword");
		keyWordPo.setKeyWord(signKeyword(fwSignatureParamVo.isSign(), fwSignatureParamVo.getSignSn(), approverKeyword));

		Map<String,Object> opinionSetting = MapUtil.get(stampKeywordSettingMap, "opinion");
		if (BeanUtils.isNotEmpty(opinionSetting)) {
			FwSignatureVo.KeyValueVo opinion = new FwSignatureVo.KeyValueVo();
			String opinionKeyword = MapUtil.getString(opinionSetting, "stampKeyword");
			opinion.setCode(signKeyword(fwSignatureParamVo.isSign(), fwSignatureParamVo.getSignSn(), opinionKeyword));
			Integer opinionFontSize = MapUtil.getInteger(opinionSetting, "size");
			opinion.setFontSize(opinionFontSize);
			// wordage and lineNum come from the top-level settings map, not from the opinion
			// entry, so they are shared settings for the opinion block.
			Integer opinionLineNum = MapUtil.getInteger(stampKeywordSettingMap, "wordage");
			opinion.setOpinionLineNum(opinionLineNum);
			Integer opinionMaxLine = MapUtil.getInteger(stampKeywordSettingMap, "lineNum");
			opinion.setOpinionMaxLine(opinionMaxLine);
			opinion.setValue(fwSignatureParamVo.getOpinion());
			keyWordPo.setOpinion(opinion);
		}

		Map<String,Object> timeSetting = MapUtil.get(stampKeywordSettingMap, "time");
		if (BeanUtils.isNotEmpty(timeSetting)) {
			FwSignatureVo.KeyValueVo date = new FwSignatureVo.KeyValueVo();
			String timeKeyword = MapUtil.getString(timeSetting, "stampKeyword");
			date.setCode(signKeyword(fwSignatureParamVo.isSign(), fwSignatureParamVo.getSignSn(), timeKeyword));
			Integer timeFontSize = MapUtil.getInteger(timeSetting, "size");
			date.setFontSize(timeFontSize);
			// The completion date is written with the pattern yyyy-MM-dd under the configured time
			// keyword.
			date.setValue(DateUtil.format(fwSignatureParamVo.getCompleteDate(),"yyyy-MM-dd"));
			keyWordPo.setDate(date);
		}

		Map<String,Object> resultSetting = MapUtil.get(stampKeywordSettingMap, "result");
		if (BeanUtils.isNotEmpty(resultSetting)) {
			FwSignatureVo.KeyValueVo fourthCont = new FwSignatureVo.KeyValueVo();
			String fourthContKeyword = MapUtil.getString(resultSetting, "stampKeyword");
			fourthContKeyword = signKeyword(fwSignatureParamVo.isSign(), fwSignatureParamVo.getSignSn(), fourthContKeyword);

			fourthCont.setCode(fourthContKeyword);

			Integer fourthContFontSize = MapUtil.getInteger(resultSetting, "size");
			fourthCont.setFontSize(fourthContFontSize);

			// The result text is always the value of property fm.signature.result.value, or "通过"
			// when that property is unset; it does not depend on the action taken.
			String result = AppUtil.getProperty("fm.signature.result.value", "通过");
			fourthCont.setValue(result);
			keyWordPo.setFourthCont(fourthCont);
		}

		return keyWordPo;
	}

	/**
	 * File mode only logs its inputs and returns a KeyWordPo with no fields set.
	 */
	private static FwSignatureVo.KeyWordPo buildOfFile(FwSignatureParamVo fwSignatureParamVo, String stampKeywordSetting
			, Map<String, Object> stampKeywordSettingMap) {
		if (log.isDebugEnabled()) {
			log.debug("stampKeywordSetting={}, stampKeywordSettingMap={}", stampKeywordSetting, stampKeywordSettingMap);
		}
		return new FwSignatureVo.KeyWordPo();
	}

	/**
	 * 会签时按序号从以“|”分隔的关键字中取对应项，序号超出时取最后一项
	 */
	private static String signKeyword(boolean isSign, Integer index, String primaryKeyword) {
		// In a countersign, the keyword is chosen from the "|"-separated list by signSn: "A|B|C"
		// with index 1 gives "B", and index 5 is clamped to 2, giving "C". When not a countersign,
		// the whole string is returned unchanged, including any "|".
		if (isSign && primaryKeyword != null) {
			// split takes a regular expression, so the pipe must be escaped to split literally.
			String[] keywordArray = primaryKeyword.split("\\|");
			if (index >= keywordArray.length) {
				index = keywordArray.length - 1;
			}
			return keywordArray[index];
		}
		return primaryKeyword;
	}

}
