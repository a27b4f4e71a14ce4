/*
 * Client operations on a questionnaire: refresh it now or in the background, report its finish,
 * build its page URL and show it sized by percent.
 */
package com.fenredor.questionnaire.client;

import android.app.Activity;

public interface QuestionnaireService {

	void freshQuestionnaireAsync();

	void freshQuestionnaire();

	void setHandler(QuestionnaireHandler handler);

	QuestionnaireInfo getQuestionnaireInfo();

	QRoleInfo getRole();

	void doQuestionnaireFinish();

	String buildQuestionnaireUrl();

	void showQuestionnaireDialog(Activity fromActivity, int widthPercent, int heightPercent);

	String getVersion();
}
