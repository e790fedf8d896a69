// Small replacement of outside code: the electronic-signature server, computing a digest of what it signs.
package com.lc.ibps.base.fw.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;

import org.springframework.jdbc.core.JdbcTemplate;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;
import com.fw.signature.entity.FwSignatureVo;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;

/**
 * Signs a request: the SHA-256 digest of the request (all its fields, as JSON with the fields in
 * name order) is its signature. Each signature is kept in fw_signature with what was signed.
 */
public class FwSignatureUtil {

	private static final ObjectMapper MAPPER = JsonMapper.builder()
			.visibility(PropertyAccessor.ALL, Visibility.NONE)
			.visibility(PropertyAccessor.FIELD, Visibility.ANY)
			.configure(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY, true)
			.build();

	/**
	 * The signature (hex SHA-256 digest) of the request.
	 */
	public static String signature(FwSignatureVo fwSignatureVo) {
		String content;
		byte[] digest;
		try {
			content = MAPPER.writeValueAsString(fwSignatureVo);
			digest = MessageDigest.getInstance("SHA-256").digest(content.getBytes(StandardCharsets.UTF_8));
		} catch (JsonProcessingException | NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			hex.append(String.format("%02x", b));
		}
		String signature = hex.toString();
		AppUtil.getBean(JdbcTemplate.class).update(
				"insert into fw_signature (id, file_id, person_code, person_name, signature_type, content, digest, create_time) values (?, ?, ?, ?, ?, ?, ?, ?)",
				UniqueIdUtil.getId(), fwSignatureVo.getFileId(), fwSignatureVo.getPersonCode(), fwSignatureVo.getPersonName(),
				fwSignatureVo.getSignatureType(), content, signature, new Timestamp(System.currentTimeMillis()));
		return signature;
	}
}
