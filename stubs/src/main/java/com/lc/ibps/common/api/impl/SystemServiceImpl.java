// Small replacement of outside code: the systems (applications) of the platform, over the table sys_system.
package com.lc.ibps.common.api.impl;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.api.ISystemService;
import com.lc.ibps.common.serv.persistence.entity.SystemPo;

@Service
public class SystemServiceImpl implements ISystemService {

	@Resource
	private JdbcTemplate jdbcTemplate;

	@Override
	public APIResult<SystemPo> getByAlias(String alias) {
		List<SystemPo> systems = jdbcTemplate.query("select name, mobile_field_data from sys_system where alias = ?", (rs, i) -> {
			SystemPo system = new SystemPo();
			system.setName(rs.getString("name"));
			system.setMobileFieldData(rs.getString("mobile_field_data"));
			return system;
		}, alias);
		return new APIResult<>(systems.isEmpty() ? null : systems.get(0));
	}

	@Override
	public void updateIfAbsent(String alias, String bizForm) {
		jdbcTemplate.update("update sys_system set biz_form = ? where alias = ? and (biz_form is null or biz_form = '')", bizForm, alias);
	}
}
