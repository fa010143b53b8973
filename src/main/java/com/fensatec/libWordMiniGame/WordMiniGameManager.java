/*
 * Runs a three-step quiz mini-game whose whole state lives in static fields shared with the game
 * screen. fetchActivityData queues an HTTP request for the quiz, parses the reply into
 * questionsList and resultsList, resets progress, then reports to its caller; init uses that
 * success to open the screen via show. During play, answered questions are marked as bits in
 * progress, each chosen letter is appended to selOptionList, and getResult picks the result whose
 * grade options match that string. finishCallBack fires at most once per registration through
 * callBackHandler, which clears it.
 */
package com.fensatec.libWordMiniGame;

import android.content.Intent;
import android.util.Log;

import com.fensatec.FNContext;
import com.fensatec.IFNCallBackHandler;
import com.fensatec.missions.FNMissions;
import com.fensatec.missions.FNResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordMiniGameManager
{
    private static String Tag = "WordMiniGameManager";
    // 活动名称
    public static String activityTitle = "答题有礼";
    // 描述信息
    public static String activityDes  = "回答3个测试题目即可获得专属礼包码哦~";
    
    // 测试结果名称
    public static String resultTitle = "测试成功";
    // 描述信息
    public static String resultDes = "测试结果";
    
    // 进度标识
    public static Integer progress = 0;
    // 当前题目
    public static Integer curQuestionIndex = 0;
    
    // 题目列表
    public static ArrayList<Question> questionsList = new ArrayList<Question>();
    
    // 测试结果列表
    public static ArrayList<Result> resultsList = new ArrayList<Result>();
    
    //选择的答案列表
    public static String selOptionList = "ABA";
    
    // 结束后回调接口
    public static IWordMiniGameHandler finishCallBack = null;
    
    /**
     * Fetches the quiz and opens the screen only on success; a failed fetch opens nothing.
     */
    public static void init()
    {
        fetchActivityData(new IFNCallBackHandler() 
        {
            @Override
            public void onSuccess(String response) 
            {
            	show();
            }
            
            @Override
            public void onFail(String response) 
            {
               
            }
       });
    }
    
    /**
     * Stores the handler before fetching so the failure paths in fetchActivityData can reach it
     * through callBackHandler.
     */
    public static void init(IWordMiniGameHandler handler)
    {
    	finishCallBack = handler;
    	
        fetchActivityData(new IFNCallBackHandler() 
        {
            @Override
            public void onSuccess(String response) 
            {
            	show();
            }
            
            @Override
            public void onFail(String response) 
            {
               
            }
       });
    }
    
    /**
     * 保存选择过的选项
     * @param str 'A' or 'B'
     */
    public static void saveSelOption(String str)
    {
    	// Builds the answer key used by getResult, e.g. picking A, B, A in turn yields "ABA"; the
    	// string is emptied after each successful fetch.
    	selOptionList += str;
    }

    /**
     * 标记答题进度
     * @param index  题目下标
     */
    public static void setFlag(int index)
    {
        // Sets bit index in the mask, e.g. progress 1 with index 2 becomes 5; Java masks the shift
        // count, so index 32 reuses bit 0.
        progress |= 1 << index;
    }

    /**
     * 检测是否答过当前题目
     * @param index 题目下标0 1 2 3...
     * @return 是：true  否：false
     */
    public static boolean checkFlag(int index)
    {
        // True when bit index is set, e.g. progress 5 gives true for 0 and 2 and false for 1.
        return (progress & (1 << index)) != 0;
    }
    
    /**
     *  获取当前问题
     */
    public static Question getQuestion()
    {
    	// 根据下标取值，each index - 1
        if(curQuestionIndex <= questionsList.size())
        {
        	// curQuestionIndex counts from 1, so index 1 returns the first question.
        	return questionsList.get(curQuestionIndex - 1);
        }
        else
        {
        	// Past the end, e.g. index 4 with three questions, a blank Question is returned
        	// instead of throwing.
        	return new Question();
        }
    }

    /**
     * 获取结果
     */
    public static Result getResult()
    {
    	// Results are scanned in server order and the first whose grade options contain the exact
    	// answer string wins, e.g. "ABA" matches a result listing "ABA" and "ABB".
    	for(int i = 0; i < resultsList.size(); i++)
        {
			Result result = WordMiniGameManager.resultsList.get(i);
			for(int j = 0; j < result.selOptionList.size(); j++)
			{
				if(result.selOptionList.get(j).equals(WordMiniGameManager.selOptionList))
				{
					return result;
				}
			}
        }
    	
    	// No match yields a blank Result rather than null.
    	return new Result();
    }
    
    /**
     * 停止播放背景音乐
     */
    public static void stopBgAudio()
    {
    	// Only acts while the game screen's static instance is set.
    	if(WordMiniGameActivity.instance != null)
    	{
    		WordMiniGameActivity.instance.playBgAudio(false);
    	}
    }
    
    /**
     * Expects a reply of the form {"ret":0,"data":{"text_game":{...}}}; any other ret, or any
     * exception while parsing or inside handler.onSuccess, sends onFail to handler and false to
     * finishCallBack.
     */
    public static void fetchActivityData(final IFNCallBackHandler handler)
    {
        addWordMiniGameInfoMission(new FNResponseHandler()
        {
            @Override
            public void onResponse(boolean success, String response) throws JSONException
            {
                if (success)
                {
                    try
                    {
						Log.d(Tag, response);
                		JSONObject jsonRet = new JSONObject(response);
                		
                		int ret = jsonRet.getInt("ret");
                		if (ret == 0)
                		{
							JSONObject jsonData = jsonRet.getJSONObject("data");
							JSONObject jsonTextGameDescInfo = jsonData.getJSONObject("text_game");
							
							// Parsing replaces the stored texts and both lists; if it throws part
							// way, the lists keep what was parsed so far.
							parseActivityData(jsonTextGameDescInfo);
							
							// The caller runs before the reset below, so state read inside
							// onSuccess still holds the previous round's progress and answers.
							handler.onSuccess("success");

                            // Starts a fresh round: no questions answered, no current question, no
                            // answers recorded.
                            progress = 0;
                            curQuestionIndex = 0;
                            selOptionList = "";
                		}
                		else
                		{
                			handler.onFail("fail");

                            callBackHandler(false);
                		}
                    }
                    catch (Throwable e)
                    {
                        handler.onFail("fail");
                        callBackHandler(false);

                        Log.d(Tag, e.getMessage(), e);
                    }
                }
                else
                {
                    // On a transport failure the caller's handler gets no callback; only
                    // finishCallBack is told.
                    callBackHandler(false);
                }
            }
        });         
    }
    
    /**
     * Sends the result once and clears the handler, so later calls do nothing until init(handler)
     * sets a new one.
     */
    public static void callBackHandler(boolean success)
    {
    	if(finishCallBack != null)
    	{
    		finishCallBack.onCallBack(success);
    		finishCallBack = null;
    	}
    }

    public static void addWordMiniGameInfoMission(final FNResponseHandler handler)
    {
        // Queues the request through FNMissions rather than sending it here; the reply arrives
        // later in onResult.
        FNMissions.addToQueue(new FNMissions.SendHttpRequestMission("/app/text_game", 5)
        {
            @Override
            public void onPrepareParam(Map<String, String> param) 
            {
                // Adds no parameters of its own, only logs those the mission prepared.
                Log.d(Tag, param.toString());
            }

            @Override
            protected void onResult(boolean success, String result)
            {
                // Runs the base handling first, then forwards; a JSONException from the handler is
                // printed and not passed on.
                super.onResult(success, result);
                
                try
                {
					handler.onResponse(success, result);
				}
                catch (JSONException e)
                {
					e.printStackTrace();
				}
            }
        });
    }
    
    /**
     * Reads desc (title, desc, result_title, result), questions (index, question, option_a,
     * option_b) and answers (gift_code, grade_opt, grade_desc, icons); a missing key throws
     * JSONException.
     */
    private static void parseActivityData(JSONObject gameDescInfo) throws JSONException
    {
	    // 标题、描述
    	JSONObject desc = gameDescInfo.getJSONObject("desc");
    	
        activityTitle = desc.getString("title");
        activityDes = desc.getString("desc");
        
        resultTitle = desc.getString("result_title");
        resultDes = desc.getString("result");
        
        // 测试题
        questionsList.clear();
        // Each question keeps its server index in addition to its list position.
        JSONArray questionArray = gameDescInfo.getJSONArray("questions");
        for(int i = 0; i < questionArray.length(); i++)
        {
        	Question que = new Question();
        	
        	JSONObject queDescInfo = (JSONObject) questionArray.get(i);
        	
         	que.index = queDescInfo.getInt("index");
         	que.describe = queDescInfo.getString("question");
         	que.answerA = queDescInfo.getString("option_a");
         	que.answerB = queDescInfo.getString("option_b");
         	
         	questionsList.add(que);
        }
        
        // 测试成功
        resultsList.clear();
        JSONArray answerArray = gameDescInfo.getJSONArray("answers");
        for(int i = 0; i < answerArray.length(); i++)
        {
        	JSONObject answerInfo = (JSONObject) answerArray.get(i);
        	
        	Result result = new Result();
        	
        	result.giftCode = answerInfo.getString("gift_code");
  
        	// Each grade_opt entry is an answer string such as "ABA" that leads to this result; a
        	// non-string entry fails the cast.
        	JSONArray gradeOptArray = answerInfo.getJSONArray("grade_opt");
			result.selOptionList.clear();
        	for(int j = 0; j < gradeOptArray.length(); j++)
        	{
        		String value = (String)gradeOptArray.get(j);
        		result.selOptionList.add(value);
        	}
        	
        	result.title = answerInfo.getString("grade_desc");
        	
        	JSONArray iconStrArray = answerInfo.getJSONArray("icons");
        	
        	result.rewardsList.clear();
        	
        	for(int j = 0; j < iconStrArray.length(); j++)
        	{
        		// Each icon URL is wrapped in a one-entry map under the key "iconUrl".
        		HashMap<String, String> iconObj = new HashMap<String, String>();
        		
        		iconObj.put("iconUrl", (String)iconStrArray.get(j));
        		
        		result.rewardsList.add(iconObj);
        	}
        	
        	resultsList.add(result);
        }
    }
    
    /**
     * Starts the game screen from the host game activity, so FNContext must already hold that
     * activity.
     */
    public static void show()
    {
      	Intent intent = new Intent(FNContext.getInstance().getGameActivity(), WordMiniGameActivity.class);
       	intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);                                      
       	FNContext.getInstance().getGameActivity().startActivity(intent);
    }
}
