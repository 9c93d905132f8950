/*
 * Builds the web service addresses and SOAP call names used to reach the server. Each URL method
 * asks Y_SystemInfo.Serv_Name.getServer for a host, keyed on Y_SystemInfo.v_package_name, and
 * stores the answer in the shared DomainNm field. It then joins that host to a fixed service path.
 * getNAMESPACE, getSOAP_ACTION and getMETHOD_NAME need no host: they turn an operation name into
 * the namespace, SOAP action and method strings a SOAP request carries. The URL methods can be
 * called in any order, since each one looks the host up again before building its string.
 */
package quavadex.ProgramFiles;

public class Y_Api_File {
	/**
	 * Mutable per-instance host; every URL method here overwrites it before reading it, so this
	 * initial value is never used by the methods in this class, and after any URL call it holds
	 * the last host looked up.
	 */
	String DomainNm="app.edu-portal.example";
	
	public String getURL()
	{
		
		// The host is looked up on every call rather than cached, so a change behind getServer
		// shows up in the next URL built; a null host would become the literal text "null" in the
		// string, by Java's concatenation rules.
		DomainNm = Y_SystemInfo.Serv_Name.getServer(Y_SystemInfo.v_package_name);
		return "http://"+DomainNm+"/EduApplet3/UserDetails.asmx";
	}
	/**
	 * Direct endpoint for the CandPhotoSave operation, the same name getSOAP_ACTION and
	 * getMETHOD_NAME accept, so a caller can reach it by URL or by SOAP.
	 */
	public String get_UploadProfilePic()
	{
		DomainNm = Y_SystemInfo.Serv_Name.getServer(Y_SystemInfo.v_package_name);
		return  "http://"+DomainNm+"/EduApplet3/UserDetails.asmx/CandPhotoSave";
	}
	
	/**
	 * Same construction as getURL plus "/AttadanceSave"; the operation name is spelled exactly as
	 * getSOAP_ACTION spells it, and the path must match the server's operation name character for
	 * character.
	 */
	public String saveAttendance_URL()
	{
		DomainNm = Y_SystemInfo.Serv_Name.getServer(Y_SystemInfo.v_package_name);
		return  "http://"+DomainNm+"/EduApplet3/UserDetails.asmx/AttadanceSave";
	}	
	
	/**
	 * Appends "/NotificationSave", also a case in both switches below.
	 */
	public String sendNotification_URL()
	{
		DomainNm = Y_SystemInfo.Serv_Name.getServer(Y_SystemInfo.v_package_name);
		return  "http://"+DomainNm+"/EduApplet3/UserDetails.asmx/NotificationSave";
	}	
	
	/**
	 * Appends "/UploadAns2057", an operation that neither getSOAP_ACTION nor getMETHOD_NAME lists,
	 * so it can only be reached through this URL.
	 */
	public String saveOLT_OMR_Feedback()
	{
		DomainNm = Y_SystemInfo.Serv_Name.getServer(Y_SystemInfo.v_package_name);
		return  "http://"+DomainNm+"/EduApplet3/UserDetails.asmx/UploadAns2057";
	}
	
	/**
	 * Appends "/SaveRegister"; the registration names in the switches ("mobSaveRegister2054",
	 * "MobSaveRegister6Para") are different strings and do not resolve to this path.
	 */
	public String saveRegisterData()
	{
		DomainNm = Y_SystemInfo.Serv_Name.getServer(Y_SystemInfo.v_package_name);
		return  "http://"+DomainNm+"/EduApplet3/UserDetails.asmx/SaveRegister";
	}
	
	
	/**
	 * Appends "/DiscussionSave", another operation with no SOAP case below.
	 */
	public String saveDiscussion()
	{
		DomainNm = Y_SystemInfo.Serv_Name.getServer(Y_SystemInfo.v_package_name);
		return  "http://"+DomainNm+"/EduApplet3/UserDetails.asmx/DiscussionSave";
	}
	
	// Maps a web service method name to its SOAP action; unknown names give ""
	public String getSOAP_ACTION(String MethodName)
	{
		switch(MethodName)
		{
			case "mobSaveRegister2054":
				return "http://tempuri.org/mobSaveRegister2054";
			case "MobSaveRegister6Para":
				return "http://tempuri.org/MobSaveRegister6Para";
			case "CheckHome_2054":
				return "http://tempuri.org/CheckHome_2054";
			case "CheckServiceNew":
				return "http://tempuri.org/CheckServiceNew";
			case "GetCourse":
				return "http://tempuri.org/GetCourse";
			case "GetAdmYear":
				return "http://tempuri.org/GetAdmYear";
			case "GetBatch":
				return "http://tempuri.org/GetBatch";
			case "GetBatchAdmYear":
				return "http://tempuri.org/GetBatchAdmYear";
			
			case "GetChapter":
				return "http://tempuri.org/GetChapter";
			
			case "GetPeriods":
				return "http://tempuri.org/GetPeriods";
			case "GetPaper":
				return "http://tempuri.org/GetPaper";
			case "GetTopic":
				return "http://tempuri.org/GetTopic";
			case "GetFdBckQuestion2054":
				return "http://tempuri.org/GetFdBckQuestion2054";
			case "GetFdBckList2054":
				return "http://tempuri.org/GetFdBckList2054";
			case "GetCandComplnt":
				return "http://tempuri.org/GetCandComplnt";
			case "GetAttadanceList":
				return "http://tempuri.org/GetAttadanceList";
			case "GetAttadanceListNew":
				return "http://tempuri.org/GetAttadanceListNew";
			case "GetOLTVAL":
				return "http://tempuri.org/GetOLTVAL";
			case "GetCandComm":
				return "http://tempuri.org/GetCandComm";
			case "GetCandComm2054":
				return "http://tempuri.org/GetCandComm2054";
			case "GetAds":
				return "http://tempuri.org/GetAds";
			case "GetOnlTestDetails":
				return "http://tempuri.org/GetOnlTestDetails";
			case "GetOnlTestDetails1":
				return "http://tempuri.org/GetOnlTestDetails1";
			case "GetOnlTestDetailsNew":
				return "http://tempuri.org/GetOnlTestDetailsNew";
			case "NewGetResult":
				return "http://tempuri.org/NewGetResult";
			case "GetCandInfo":
				return "http://tempuri.org/GetCandInfo";
			case "GetSaveAdsData":
				return "http://tempuri.org/GetSaveAdsData";
			case "CheckLOGIN_2054":
				return "http://tempuri.org/CheckLOGIN_2054";
			case "ChkVcodeUpdate2054":
				return "http://tempuri.org/ChkVcodeUpdate2054";
			case "getOrgName":
				return "http://tempuri.org/getOrgName";
			case "GetRegisterCounts":
				return "http://tempuri.org/GetRegisterCounts";
			case "SaveFeedBack":
				return "http://tempuri.org/SaveFeedBack";
			case "GetTestInst":
				return "http://tempuri.org/GetTestInst";
			case "GetOLTQUESTIONS":
				return "http://tempuri.org/GetOLTQUESTIONS";
			case "GetOLTQNO20510":
				return "http://tempuri.org/GetOLTQNO20510";
			case "GetUseFullLink":
				return "http://tempuri.org/GetUseFullLink";
			case "GetWebLinks":
				return "http://tempuri.org/GetWebLinks";
			case "GetClntUseFullLink":
				return "http://tempuri.org/GetClntUseFullLink";
			case "GetVideos":
				return "http://tempuri.org/GetVideos";
			case "GetVideos4Para":
				return "http://tempuri.org/GetVideos4Para";
			case "GetVideoChatRespSubmit":
				return "http://tempuri.org/GetVideoChatRespSubmit";
			case "GetAllVideosChat":
				return "http://tempuri.org/GetAllVideosChat";
			case "SaveVideoAttendance":
				return "http://tempuri.org/SaveVideoAttendance";
			case "CandPhotoSave":
				return "http://tempuri.org/CandPhotoSave";
			case "GetDownloads":
				return "http://tempuri.org/GetDownloads";
			case "GetShowDownloads":
				return "http://tempuri.org/GetShowDownloads";
			case "AttadanceSave":
				return "http://tempuri.org/AttadanceSave";
			case "NotificationSave":
				return "http://tempuri.org/NotificationSave";
			case "CheckTestData":
				return "http://tempuri.org/CheckTestData";
			case "getPkgDetails2054":
				return "http://tempuri.org/getPkgDetails2054";
			case "GETINFOMATTER_2054":
				return "http://tempuri.org/GETINFOMATTER_2054";
			case "GetCandComplntSubmit":
				return "http://tempuri.org/GetCandComplntSubmit";
			case "IssueResolutionSubmit":
				return "http://tempuri.org/IssueResolutionSubmit";
			case "PopNotify2054":
				return "http://tempuri.org/PopNotify2054";
			case "GetSaveError":
				return "http://tempuri.org/GetSaveError";
			case "MyAttendanceShow":
				return "http://tempuri.org/MyAttendanceShow";
			case "GetGrpRep":
				return "http://tempuri.org/GetGrpRep";
			case "GetAccount2054":
				return "http://tempuri.org/GetAccount2054";
			case "GetRegister":
				return "http://tempuri.org/GetRegister";
			case "GetDiscussionTopics":
				return "http://tempuri.org/GetDiscussionTopics";
			case "GetDiscussion":
				return "http://tempuri.org/GetDiscussion";
			case "createDisTopic":
				return "http://tempuri.org/createDisTopic";
			case "SaveSurveyOption":
				return "http://tempuri.org/SaveSurveyOption";
			case "ConnectSurvey":
				return "http://tempuri.org/ConnectSurvey";
			case "UpdateOutDt":
				return "http://tempuri.org/UpdateOutDt";
			case "CheckUpdateTestStatus":
				return "http://tempuri.org/CheckUpdateTestStatus";
			case "GetServerCourse_2054":
				return "http://tempuri.org/GetServerCourse_2054";
			case "GetServerTest_2054":
				return "http://tempuri.org/GetServerTest_2054";
			case "GETSUBJECTS_2054":
				return "http://tempuri.org/GETSUBJECTS_2054";
			case "CheckServerContent2054":
				return "http://tempuri.org/CheckServerContent2054";
			// An empty action tells the caller the name is not one of the listed operations;
			// callers should test for it, since sending "" as an action would not name any
			// operation.
			default:
				return "";
		}
	}
	/**
	 * Works as an allow-list: each listed name comes back unchanged and anything else gives "". It
	 * lists the same names as getSOAP_ACTION, only in a different order, so a new operation must
	 * be added to both switches or the two lookups will disagree.
	 */
	public String getMETHOD_NAME(String MethodName)
	{
		// As in getSOAP_ACTION, a null argument throws NullPointerException from the switch, and
		// matching is exact, so a name with stray spaces or different case is rejected.
		switch(MethodName)
		{
		case "mobSaveRegister2054":
			return "mobSaveRegister2054";
		case "MobSaveRegister6Para":
			return "MobSaveRegister6Para";
			case "CheckHome_2054":
				return "CheckHome_2054";
			case "CheckServiceNew":
				return "CheckServiceNew";
			case "GetCourse":
				return "GetCourse";
			case "GetAdmYear":
				return "GetAdmYear";
			case "GetBatch":
				return "GetBatch";
			case "GetBatchAdmYear":
				return "GetBatchAdmYear";
			case "GetPeriods":
				return "GetPeriods";
			case "GetPaper":
				return "GetPaper";
			case "GetChapter":
				return "GetChapter";
			case "GetTopic":
				return "GetTopic";
			case "GetFdBckQuestion2054":
				return "GetFdBckQuestion2054";
			case "GetFdBckList2054":
				return "GetFdBckList2054";
			case "GetCandComplnt":
				return "GetCandComplnt";
			case "GetAttadanceList":
				return "GetAttadanceList";
			case "GetAttadanceListNew":
				return "GetAttadanceListNew";
			case "GetOLTVAL":
				return "GetOLTVAL";
			case "GetCandComm":
				return "GetCandComm";
			case "GetCandComm2054":
				return "GetCandComm2054";
			case "GetAds":
				return "GetAds";
			case "GetOnlTestDetails":
				return "GetOnlTestDetails";
			case "GetOnlTestDetails1":
				return "GetOnlTestDetails1";
			case "GetOnlTestDetailsNew":
				return "GetOnlTestDetailsNew";
			case "NewGetResult":
				return "NewGetResult";
			case "GetCandInfo":
				return "GetCandInfo";
			case "GetSaveAdsData":
				return "GetSaveAdsData";
			case "CheckLOGIN_2054":
				return "CheckLOGIN_2054";
			case "ChkVcodeUpdate2054":
				return "ChkVcodeUpdate2054";
			case "getOrgName":
				return "getOrgName";
			case "GetRegisterCounts":
				return "GetRegisterCounts";
			case "SaveFeedBack":
				return "SaveFeedBack";
			case "GetTestInst":
				return "GetTestInst";
			case "GetOLTQUESTIONS":
				return "GetOLTQUESTIONS";
			case "GetOLTQNO20510":
				return "GetOLTQNO20510";
			case "GetUseFullLink":
				return "GetUseFullLink";
			case "GetWebLinks":
				return "GetWebLinks";
			case "GetClntUseFullLink":
				return "GetClntUseFullLink";
			case "GetVideos":
				return "GetVideos";
			case "GetVideos4Para":
				return "GetVideos4Para";
			case "SaveVideoAttendance":
				return "SaveVideoAttendance";
			case "GetVideoChatRespSubmit":
				return "GetVideoChatRespSubmit";
			case "GetAllVideosChat":
				return "GetAllVideosChat";
			case "CandPhotoSave":
				return "CandPhotoSave";
			case "GetDownloads":
				return "GetDownloads";
			case "GetShowDownloads":
				return "GetShowDownloads";
			case "AttadanceSave":
				return "AttadanceSave";
			case "NotificationSave":
				return "NotificationSave";
			case "CheckTestData":
				return "CheckTestData";
			case "getPkgDetails2054":
				return "getPkgDetails2054";
			case "GETINFOMATTER_2054":
				return "GETINFOMATTER_2054";
			case "GetCandComplntSubmit":
				return "GetCandComplntSubmit";
			case "IssueResolutionSubmit":
				return "IssueResolutionSubmit";
			case "PopNotify2054":
				return "PopNotify2054";
			case "GetSaveError":
				return "GetSaveError";
			case "MyAttendanceShow":
				return "MyAttendanceShow";
			case "GetGrpRep":
				return "GetGrpRep";
			case "GetAccount2054":
				return "GetAccount2054";
			case "GetRegister":
				return "GetRegister";
			case "GetDiscussionTopics":
				return "GetDiscussionTopics";
			case "GetDiscussion":
				return "GetDiscussion";
			case "createDisTopic":
				return "createDisTopic";
			case "SaveSurveyOption":
				return "SaveSurveyOption";
			case "ConnectSurvey":
				return "ConnectSurvey";
			case "UpdateOutDt":
				return "UpdateOutDt";
			case "CheckUpdateTestStatus":
				return "CheckUpdateTestStatus";
			case "GetServerCourse_2054":
				return "GetServerCourse_2054";
			case "GetServerTest_2054":
				return "GetServerTest_2054";
			case "GETSUBJECTS_2054":
				return "GETSUBJECTS_2054";
			case "CheckServerContent2054":
				return "CheckServerContent2054";
			
			// Returning "" rather than throwing leaves it to the caller to reject unknown
			// operations before building a request.
			default:
				return "";
		}
	}
	/**
	 * Appends "/SaveSurveyOption", which is also listed in both switches, so this operation can be
	 * reached by URL or by SOAP action.
	 */
	public String SaveSurveyOption_URL()
	{
		DomainNm = Y_SystemInfo.Serv_Name.getServer(Y_SystemInfo.v_package_name);
		return  "http://"+DomainNm+"/EduApplet3/UserDetails.asmx/SaveSurveyOption";
	}
	/**
	 * The namespace here matches the prefix written out in each getSOAP_ACTION case; those cases
	 * repeat the literal text instead of calling this method, so changing the namespace means
	 * editing every case as well.
	 */
	public String getNAMESPACE()
	{
		return "http://tempuri.org/";
	}
}
