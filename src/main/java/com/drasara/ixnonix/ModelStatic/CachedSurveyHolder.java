/*
 * Holds a pre-survey and a post-survey page result, both null until assigned.
 */
package com.drasara.ixnonix.ModelStatic;

import com.rennoza.serviceclasses.results.LoadSurveyPageResult;

public class CachedSurveyHolder {
    public LoadSurveyPageResult preSurveyPage = null;
    public LoadSurveyPageResult postSurveyPage = null;
}
