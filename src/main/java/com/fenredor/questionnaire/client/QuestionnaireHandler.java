/*
 * Callbacks for a questionnaire being refreshed, opened and finished, one method each.
 */
package com.fenredor.questionnaire.client;

public interface QuestionnaireHandler {

	void doQuestionnaireFreshed();

	void doQuestionnaireOpened();

	void doQuestionnaireFinished();
}
