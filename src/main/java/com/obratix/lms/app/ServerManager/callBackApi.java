package com.obratix.lms.app.ServerManager;

import org.json.JSONObject;

/**
 * Outcomes of ServerManager.callApi, one of which is reached for every request (JSON comes
 * before SUCCESS). Java, so that implementations may take apiModel as nullable or not.
 */
public interface callBackApi {
    void SUCCESS(String body);

    void ERROR(String msg);

    void FAILER(String msg);

    void EMPTY(boolean empty);

    void NO_INTERNET();

    void JSON(JSONObject jsonObject, ApiModel apiModel);

    void ERROR_MSG(String msg);

    void NoMore(String msg);
}
