// Small replacement of outside code: the business-object data of the form service, over the table form_bo_instance.
package com.lc.ibps.form.api.impl;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import com.lc.ibps.base.bo.model.BoResultVo;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.vo.DataObjectVo;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.form.api.IBoInstanceService;

/**
 * One row of form_bo_instance a business object's data (bo code and id), the data kept as JSON.
 * The primary key of every business object is its field "id".
 */
@Service
public class BoInstanceServiceImpl implements IBoInstanceService {

	/** The field of a business object's data that holds its primary key. */
	public static final String PK_FIELD = "id";

	/** The state of a result whose request was wrong. */
	private static final int BAD_REQUEST = 400;

	@Resource
	private JdbcTemplate jdbcTemplate;

	@Override
	public APIResult<DataObjectModel> createDataObject(DataObjectVo dataObjectVo) {
		String data = dataObjectVo.getData();
		if (data == null || data.isBlank()) {
			data = "{}";
		} else if (!JacksonUtil.isJson(data)) {
			return new APIResult<>(BAD_REQUEST, "业务对象【" + dataObjectVo.getBoCode() + "】的数据不是JSON对象");
		}
		DataObjectModel dataObject = new DataObjectModel();
		dataObject.setBoDef(new DataObjectModel.BoDef(dataObjectVo.getBoCode(), dataObjectVo.getVersion(), new DataObjectModel.BoAttr(PK_FIELD)));
		dataObject.setData(data);
		dataObject.setId(dataObject.getString(PK_FIELD));
		return new APIResult<>(dataObject);
	}

	@Override
	public APIResult<DataObjectModel> getDataObject(String boCode, Integer version, String id) {
		List<String> data = jdbcTemplate.queryForList("select data from form_bo_instance where bo_code = ? and id = ?", String.class, boCode, id);
		return createDataObject(new DataObjectVo(boCode, version, data.isEmpty() ? null : data.get(0)));
	}

	@Override
	public APIResult<DataObjectModel> mergeDataObject(DataObjectModel dataObject) {
		if (dataObject.getNewData() != null && !dataObject.getNewData().isBlank() && !JacksonUtil.isJson(dataObject.getNewData())) {
			return new APIResult<>(BAD_REQUEST, "合并的业务数据不是JSON对象");
		}
		Map<String, Object> fields = DataObjectModel.fields(dataObject.getData());
		fields.putAll(DataObjectModel.fields(dataObject.getNewData()));
		dataObject.setData(JacksonUtil.toJsonString(fields));
		return new APIResult<>(dataObject);
	}

	@Override
	public APIResult<BoResultVo> save(DataObjectModel dataObject) {
		if (dataObject.getBoDef() == null) {
			return new APIResult<>(BAD_REQUEST, "数据对象没有业务对象定义");
		}
		String boCode = dataObject.getBoDef().getCode();
		String pkField = dataObject.getBoDef().getPkAttr().getCode();
		String id = dataObject.getId();
		if (id == null || id.isBlank()) {
			id = dataObject.getString(pkField);
		}
		if (id == null || id.isBlank()) {
			id = UniqueIdUtil.getId();
		}
		if (!id.equals(dataObject.getString(pkField))) {
			dataObject.set(pkField, id);
		}
		dataObject.setId(id);
		Timestamp now = new Timestamp(System.currentTimeMillis());
		int updated = jdbcTemplate.update("update form_bo_instance set bo_version = ?, data = ?, tenant_id = ?, update_by = ?, opt_ip = ?, update_time = ?"
				+ " where bo_code = ? and id = ?", dataObject.getBoDef().getVersion(), dataObject.getData(), dataObject.getTenantId(),
				dataObject.getCurUserId(), dataObject.getOptIp(), now, boCode, id);
		if (updated == 0) {
			jdbcTemplate.update("insert into form_bo_instance (id, bo_code, bo_version, data, tenant_id, create_by, update_by, opt_ip, create_time, update_time)"
					+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", id, boCode, dataObject.getBoDef().getVersion(), dataObject.getData(),
					dataObject.getTenantId(), dataObject.getCurUserId(), dataObject.getCurUserId(), dataObject.getOptIp(), now, now);
		}
		return new APIResult<>(new BoResultVo(id));
	}
}
