/*
 * A JSON object of role fields filled by its setters; one shared static instance holds the current
 * role.
 */
package com.fenredor.questionnaire.client;

import com.fenredor.questionnaire.client.impl.JSONUtil;

import org.json.JSONObject;

public class QRoleInfo extends JSONObject {

	public static QRoleInfo instance = new QRoleInfo();

	public void setRoleId(String roleId) {
		// A null value removes the key rather than storing null.
		JSONUtil.buildJSONObject(this, "roleId", roleId);
	}

	public void setRoleName(String roleName) {
		JSONUtil.buildJSONObject(this, "roleName", roleName);
	}

	public void setRoleLevel(int roleLevel) {
		JSONUtil.buildJSONObject(this, "roleLevel", roleLevel);
	}

	public void setServerId(String serverId) {
		JSONUtil.buildJSONObject(this, "serverId", serverId);
	}
}
