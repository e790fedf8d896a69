// Small replacement of outside code: the business-object data of the form service.
package com.lc.ibps.form.api;

import com.lc.ibps.base.bo.model.BoResultVo;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.vo.DataObjectVo;
import com.lc.ibps.cloud.entity.APIResult;

public interface IBoInstanceService {

	/**
	 * The data object of the business object and data of the request (not saved); fails when
	 * the data is not a JSON object.
	 */
	APIResult<DataObjectModel> createDataObject(DataObjectVo dataObjectVo);

	/**
	 * The data object saved under the business object's code and the id; its data is an empty
	 * object when nothing is saved under them.
	 */
	APIResult<DataObjectModel> getDataObject(String boCode, Integer version, String id);

	/**
	 * Merges the object's new data into its data: each field of the new data replaces or adds
	 * the field of that name.
	 */
	APIResult<DataObjectModel> mergeDataObject(DataObjectModel dataObject);

	/**
	 * Saves the object's data under its business object's code and its id; an object without
	 * id gets the one of its primary-key field, or a new one.
	 */
	APIResult<BoResultVo> save(DataObjectModel dataObject);
}
