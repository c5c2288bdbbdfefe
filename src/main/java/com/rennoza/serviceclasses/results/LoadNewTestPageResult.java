/*
 * Turns a new-test reply into the settings a test run needs: integer keys, time limits in
 * milliseconds, counters, speeds, a message and three lists. The base packet constructor sees the
 * JSON object first, and then each key is copied only when it is present and non-null. Absent
 * integers stay 0, which cannot be told apart from a sent 0, while absent lists and the message
 * stay null.
 */
package com.rennoza.serviceclasses.results;

import com.rennoza.serviceclasses.MemoryTestItem;
import com.rennoza.serviceclasses.TestItem;
import com.rennoza.serviceclasses.WebServiceResultPacket;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadNewTestPageResult extends WebServiceResultPacket
{
	public int testKey;
	public int testConfigKey;
	/**
	 * Holds plain integers from PageContent, boxed into Integer as they are added.
	 */
	public ArrayList<Integer> pageContent;
	public ArrayList<TestItem> testItems;
	/**
	 * Each Milliseconds field is taken as sent, with no unit conversion; for example, a
	 * QuestionTimeLimitMilliseconds of 5000 stays 5000.
	 */
	public int questionTimeLimitMilliseconds;
	public int maxConsecutiveWrong;
	public int maxConsecutiveTimeout;
	public int minConsecutiveTimeMilliseconds;
	public int maxAborts;
	/**
	 * The three speed values are copied as raw integers, and no range check is applied.
	 */
	public int discRotationSpeed;
	public int shapeTumbleSpeed;
	public int propellorRotationSpeed;
	public String baseLineMessage;
	public int memoryQuestionTimeLimitMilliseconds;
	public int memoryAnswerTimeLimitMilliseconds;
	public ArrayList<MemoryTestItem> memoryItems;

	//////////////////////////////////////////////////////////////////////////
	public LoadNewTestPageResult(JSONObject jObject) throws JSONException
	{
		super(jObject);

		if(jObject!=null)
		{
			// parse data and set values.
			if(jObject.isNull("TestKey")==false)
				testKey = jObject.getInt("TestKey");

			if(jObject.isNull("TestConfigKey")==false)
				testConfigKey = jObject.getInt("TestConfigKey");

			if(jObject.isNull("PageContent")==false)
			{
				JSONArray arr = jObject.getJSONArray("PageContent");
				// arr.getInt(i) throws JSONException if an element cannot be read as an integer;
				// for example, [1, 2, "x"] fails on the third element.
				pageContent = new ArrayList<Integer>();
				
				for(int i=0;i<arr.length();i++)
				{
					pageContent.add(arr.getInt(i));
				}
			}

			if(jObject.isNull("TestItems")==false)
			{
				JSONArray arr = jObject.getJSONArray("TestItems");
				// One TestItem is built per array element, in array order, and an empty array
				// gives an empty list rather than null.
				testItems = new ArrayList<TestItem>();
				
				for(int i=0;i<arr.length();i++)
				{
					TestItem iTestItem = new TestItem(arr.getJSONObject(i));
					testItems.add(iTestItem);
				}
			}

			if(jObject.isNull("QuestionTimeLimitMilliseconds")==false)
				questionTimeLimitMilliseconds = jObject.getInt("QuestionTimeLimitMilliseconds");

			if(jObject.isNull("MaxConsecutiveWrong")==false)
				maxConsecutiveWrong = jObject.getInt("MaxConsecutiveWrong");

			if(jObject.isNull("MaxConsecutiveTimeout")==false)
				maxConsecutiveTimeout = jObject.getInt("MaxConsecutiveTimeout");

			if(jObject.isNull("MinConsecutiveTimeMilliseconds")==false)
				minConsecutiveTimeMilliseconds = jObject.getInt("MinConsecutiveTimeMilliseconds");

			if(jObject.isNull("MaxAborts")==false)
				maxAborts = jObject.getInt("MaxAborts");
			
			if(jObject.isNull("DiscRotationSpeed")==false)
				discRotationSpeed = jObject.getInt("DiscRotationSpeed");
			
			if(jObject.isNull("ShapeTumbleSpeed")==false)
				shapeTumbleSpeed = jObject.getInt("ShapeTumbleSpeed");
			
			if(jObject.isNull("PropellorRotationSpeed")==false)
				propellorRotationSpeed = jObject.getInt("PropellorRotationSpeed");
			
			if(jObject.isNull("BaseLineMessage")==false)
				baseLineMessage = jObject.getString("BaseLineMessage");
			
			if(jObject.isNull("MemoryQuestionTimeLimitMilliseconds")==false)
				memoryQuestionTimeLimitMilliseconds = jObject.getInt("MemoryQuestionTimeLimitMilliseconds");
			
			if(jObject.isNull("MemoryAnswerTimeLimitMilliseconds")==false)
				memoryAnswerTimeLimitMilliseconds = jObject.getInt("MemoryAnswerTimeLimitMilliseconds");

			if(jObject.isNull("MemoryItems")==false)
			{
				JSONArray arr = jObject.getJSONArray("MemoryItems");
				// Memory items are parsed last, after both memory time limits, and each element
				// must be a JSON object or getJSONObject throws.
				memoryItems = new ArrayList<MemoryTestItem>();
				
				for(int i=0;i<arr.length();i++)
				{
					MemoryTestItem iMemoryTestItem = new MemoryTestItem(arr.getJSONObject(i));
					memoryItems.add(iMemoryTestItem);
				}
			}

		}
	}

	//////////////////////////////////////////////////////////////////////////
	public LoadNewTestPageResult()
	{
		
	}
}
