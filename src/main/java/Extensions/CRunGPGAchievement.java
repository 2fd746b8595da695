/*
 * Connects a game runtime's numbered actions, conditions and expressions to Google Play Games
 * achievements through a GoogleApiClient obtained by reflection. Each action checks that the
 * client is connected, records the target id and read mode in fields, and starts an asynchronous
 * load, unlock or increment whose result arrives in one of two callback objects. After a
 * successful unlock or increment, the update callback sets checkStatus and starts a load, so the
 * load callback can confirm the unlocked state. The load callback either caches every achievement
 * in achHash by index or extracts step values for one id. Outcomes reach the runtime as pushed
 * condition events, expressions read the cached fields, and failures set nError and Error before
 * CNDERROR is pushed.
 */
package Extensions;

import Actions.CActExtension;

import Conditions.CCndExtension;

import Expressions.CValue;

import RunLoop.CCreateObjectInfo;

import Runtime.MMFRuntime;

import Services.CBinaryFile;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.AchievementEntity;
import com.google.android.gms.games.achievement.Achievements;

import java.lang.reflect.Method;

public class CRunGPGAchievement extends CRunExtension {
	
	/**
	 * Calls a static no-argument getInstance method on a class found by name; any failure, such as
	 * a missing class or method or an exception from the call, is printed and yields null, and
	 * every action then skips its work because the client is null.
	 */
	GoogleApiClient instanceGoogleApiClient()
	{
		try {
			
			Class<?> cls = Class.forName( "com.clickteam.special.CTGoogleApiClient" );
			if ( cls != null ) {
				Method method = cls.getDeclaredMethod( "getInstance", (Class[]) null );	
				return (GoogleApiClient) method.invoke( null, (Object[]) null );
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return null;
	}
	
	private AchievementLoadCallback mAchievementLoadCallback;	
	private AchievementUpdateCallback mAchievementUpdateCallback;
	
    private GoogleApiClient mGoogleApiClient;
    
    /**
     * Request code given to startActivityForResult for the achievements screen; onActivityResult
     * matches it, and continueRunObject raises CNDAUICLOSED when resultActCode holds it.
     */
    private static final int RC_ACHIEVEMENTS = 54001;
    
    // CONDITIONS
    public static final int CNDAREADED = 0;
    public static final int CNDASENT = 1;
    public static final int CNDAUNLOCKED = 2;
    public static final int CNDALLREADED = 3;
    public static final int CNDAUICLOSED = 4;
    public static final int CNDERROR = 5;
	/**
	 * Number of conditions reported to the runtime; the condition ids 0 to 5 above must stay below
	 * it and match the switch in condition().
	 */
	public static final int CND_LAST = 6;
	
	// ACTIONS
	public static final int ACTREADACHIEV = 0;
	public static final int ACTUNLOCK = 1;
	public static final int ACTINCACHIEV = 2;
	public static final int ACTREADALL = 3;
	public static final int ACTDISPLAYUI = 4;
	
	// EXPRESSIONS
	public static final int EXPERROR = 0;
	public static final int EXPERRORSTR = 1;
	public static final int EXPGETACHQTY = 2;
	public static final int EXPGETACHID = 3;
	public static final int EXPGETACHNAME = 4;
	public static final int EXPGETACHDESC = 5;
	public static final int EXPGETACHICON1 = 6;
	public static final int EXPGETACHVALUE = 7;
	public static final int EXPGETACHICON2 = 8;
	public static final int EXPGETAINT = 9;
	public static final int EXPGETASTR = 10;
	public static final int EXPGETACHSTATE = 11;
	public static final int EXPGETACHTYPE = 12;
	public static final int EXPGETACHFORCURRENTSTEP = 13;
	public static final int EXPGETACHFORTOTALSTEPS = 14;
	public static final int EXPGETACHTOTALSTEPS = 15;
	public static final int EXPGETACHTIMESTAMP = 16;
	public static final int EXPGETACHXPVALUE = 17;
	
	// Signal Internal Requests
    private int nError;
    private String Error;
    private int AchievementsQty;
	/**
	 * Id of the latest request; both callbacks compare results against it, so a newer action
	 * replaces it and the update callback ignores results for the earlier id.
	 */
	private String mAchievementId = "";
	/**
	 * Keyed by buffer position, 0 to count-1, and filled only by a read-all load; the index
	 * expressions depend on the keys being contiguous.
	 */
	private SparseArray<AchievementEntity> achHash;
	/**
	 * True only between a successful unlock or increment and the load that follows it; it makes
	 * that load push CNDAUNLOCKED instead of CNDAREADED.
	 */
	private boolean checkStatus;
	private String AchResult = "";
	private int nAchResult = -1;
	/**
	 * 0 means the next load caches every achievement, 1 means it reads only mAchievementId into
	 * AchResult and nAchResult.
	 */
	private int nReadType = 0;
	/**
	 * Set by every action that starts a request and cleared on destroy; while false, the load
	 * callback releases its buffer and returns without touching state.
	 */
	private boolean stillAlive;
	/**
	 * Written by onActivityResult and consumed once by continueRunObject, which resets it to 0.
	 */
	private int resultActCode;
	
	/**
	 * Resource id for the sign-in error dialog text, looked up once when the object is built.
	 */
	int signin_other_error = MMFRuntime.inst.getStringResourceByName("signin_other_error");
		
	// Return values
	private CValue expRet;
	
	public CRunGPGAchievement()
	{
		// One CValue is shared by every expression, so each call overwrites the value the previous
		// call returned.
		this.expRet = new CValue();
	}
	
    @Override
	public int getNumberOfConditions()
	{
		return CND_LAST;
	}
	
	@Override
	public boolean createRunObject(CBinaryFile file, CCreateObjectInfo cob, int version)
	{
		// General use
		achHash = new SparseArray<>();
        // May be null; each action checks for null before using it.
        mGoogleApiClient = instanceGoogleApiClient();			
		
		mAchievementUpdateCallback = new AchievementUpdateCallback();
		mAchievementLoadCallback = new AchievementLoadCallback();
		
		// Signal internal requests
		nError = 0;
		Error = "";
		
		checkStatus = false;
		stillAlive = false;
		
		return false;
	}
	
	@Override
	public void destroyRunObject(boolean bFast)
	{
		// With stillAlive false, late load results only release their buffer; the load callback
		// recreates achHash if a later load arrives after another action.
		achHash = null;				
		stillAlive = false;
	}
	
	@Override
	public int handleRunObject()
	{
		return 2;
	}
	
	@Override
	public void pauseRunObject()
	{
	
	}
	
	@Override
	public void continueRunObject()
	{
		// onActivityResult only records the outcome; the event is pushed here when the runtime
		// resumes, and resetting the code afterwards makes it fire once.
		if(resultActCode == RC_ACHIEVEMENTS){
			ho.pushEvent(CNDAUICLOSED, 0);
		}
		if(resultActCode == -2){
			ho.pushEvent(CNDERROR, 0);
		}
		resultActCode = 0;
	}
	   
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) 
    {
        if ( requestCode == RC_ACHIEVEMENTS ) {
            // activity result from UI
            if (resultCode == Activity.RESULT_CANCELED) {
            	// The screen closes with RESULT_CANCELED: a normal close, which clears the error
            	// state.
            	resultActCode = RC_ACHIEVEMENTS;
            	nError = 0;
    			Error = "";
            } else {
	            if ( resultCode == 10001) {
	            	// Reconnect required: drop the current connection
                    mGoogleApiClient.disconnect();
	            } else if (resultCode == 10002) {
	            	// Other sign-in problem: show the error dialog
	                BaseGameUtils.showActivityResultError(MMFRuntime.inst, requestCode, resultCode, signin_other_error);
	            }
	            // Makes continueRunObject push CNDERROR once the runtime resumes.
	            resultActCode = -2;
		        nError = 1005;
				Error = "Problem Displaying Achievements ...";            
            }
        }
    }
	
	@Override
	public boolean condition(int num, CCndExtension cnd)
    {
		// Unknown condition numbers are false.
		switch(num)
		{				
			case CNDAREADED:
				return cndAReaded(cnd);
			case CNDASENT:
				return cndASent(cnd);
			case CNDAUNLOCKED:
				return cndAUnlocked(cnd);
			case CNDALLREADED:
				return cndAllReaded(cnd);
			case CNDAUICLOSED:
				return cndAUIClosed(cnd);
			case CNDERROR:
				return cndError(cnd);
		}
		return false;
	}
	
	@Override
	public void action(int num, CActExtension act)
    {
		// Unknown action numbers do nothing.
		switch(num)
		{				
			case ACTREADACHIEV:
				actReadAchiev(act);
				break;
			case ACTUNLOCK:
				actUnlock(act);
				break;
			case ACTINCACHIEV:
				actIncAchiev(act);
				break;
			case ACTREADALL:
				actReadAll(act);
				break;
			case ACTDISPLAYUI:
				actDisplayUI(act);
				break;
		}
	}
	
	@Override
	public CValue expression(int num)
    {
		// Unknown expression numbers return null rather than expRet.
		switch(num)
		{
			case EXPERROR:
				return expError();
			case EXPERRORSTR:
	            return expErrorStr();
			case EXPGETACHQTY:
				return expGetAchQty();
			case EXPGETACHID:
				return expGetAchId();
			case EXPGETACHNAME:
				return expGetAchName();
			case EXPGETACHDESC:
				return expGetAchDesc();
			case EXPGETACHICON1:
				return expGetAchIcon1();
			case EXPGETACHVALUE:
				return expGetAchValue();
			case EXPGETACHICON2:
				return expGetAchIcon2();
			case EXPGETAINT:
				return expGetAInt();
			case EXPGETASTR:
				return expGetAStr();
			case EXPGETACHSTATE:
				return expGetAchState();
			case EXPGETACHTYPE:
				return expGetAchType();
			case EXPGETACHFORCURRENTSTEP:
				return expGetAchForCurrentStep();
			case EXPGETACHFORTOTALSTEPS:
				return expGetAchForTotalSteps();
			case EXPGETACHTOTALSTEPS:
				return expGetAchTotalSteps();
			case EXPGETACHTIMESTAMP:
				return expGetAchTimeStamp();
			case EXPGETACHXPVALUE:
				return expGetAchXPValue();
		}
		return null;
	}
	
	/**
	 * Receives the results of unlockImmediate and incrementImmediate.
	 */
	class AchievementUpdateCallback implements ResultCallback<Achievements.UpdateAchievementResult> {
		@Override
		public void onResult(Achievements.UpdateAchievementResult result) {
			
			// A null or cancelled result gives error 1002 regardless of which achievement it was
			// for.
			if (result == null || result.getStatus().isCanceled()){
				nError = 1002;
				Error = "Error null or cancelled achievement";
				ho.pushEvent(CNDERROR, 0);
		        return;
    	    }    		
			
			// Results whose id differs from the current mAchievementId push no event.
			if(mAchievementId.contentEquals(result.getAchievementId())){
				int nres = result.getStatus().getStatusCode();				
				// Status 0 starts a single-achievement load with checkStatus set; the load
				// callback then pushes CNDAUNLOCKED only if the achievement is unlocked, so an
				// increment that stays below the total raises nothing after CNDASENT.
				if ( nres == 0){
					checkStatus = true;
					nReadType = 1;
					Games.Achievements.load(mGoogleApiClient, true).setResultCallback(mAchievementLoadCallback);					
				}else if( nres == 3003){
					nError = 0;
					Error = "";   
					// Status 3003 pushes CNDAUNLOCKED directly, without a reload; status codes not
					// listed in this chain push nothing.
					ho.pushEvent(CNDAUNLOCKED, 0);
				}else if( nres == 3001){
					nError = 1002;
					Error = "UNKNOWN error when checking achievement " ;
					ho.pushEvent(CNDERROR, 0);			
				}else if( nres == 3002){
					nError = 1002;
					Error = "NOT_INCREMENTAL error when checking achievement " ;
					ho.pushEvent(CNDERROR, 0);	
				}else if( nres == 3000){
					nError = 1002;
					Error = "UNLOCK FAILURE error when checking achievement " ;
					ho.pushEvent(CNDERROR, 0);	
				}
			}
		}
	}
	
	class AchievementLoadCallback implements ResultCallback<Achievements.LoadAchievementsResult> {
		@Override
		public void onResult(Achievements.LoadAchievementsResult result) {		
			// Results arriving before any action or after destroy are discarded, their buffer released.
			if(result == null) return;
			if(!stillAlive) {
				if(result.getAchievements() != null) result.getAchievements().release();
				return;
			}
			
			synchronized (result) {
				AchievementBuffer aBuffer = result.getAchievements();			
				if(aBuffer == null || aBuffer.isClosed()){						
					nError = 1005;
					Error = "Problem Reading Achievements...";
					ho.pushEvent(CNDERROR, 0);
					return;
				}
	   		  
				// Set by both read modes, so the quantity expression reports the count from
				// whichever load came last.
				AchievementsQty = aBuffer.getCount();
				nError = 0;
				Error = "";
				
				// achHash is null after destroyRunObject.
				if(achHash == null) achHash = new SparseArray<AchievementEntity>();
	   		 
				if(nReadType == 0)
				{
					// Cleared before refilling, so entries from a longer earlier list don't
					// remain; with 3 achievements the keys become 0, 1 and 2.
					achHash.clear();
					// Read all achievements
					for (int i = 0; i < AchievementsQty; i++) {     
						// Stores a new AchievementEntity built from each buffer item, because the
						// buffer is released and closed at the end of this method.
						achHash.put(i, new AchievementEntity(aBuffer.get(i)));			   		 
					}
					ho.pushEvent(CNDALLREADED, 0);
				}else{
					// Read SPECIFIC achievement nReadType = 1
					// Reset once, so only the matching achievement leaves values; if the id is
					// absent the expressions give "" and -1.
					AchResult = "";
					nAchResult = -1;
		            for(int i = 0; i < AchievementsQty; i++) {
		            	AchievementEntity achv = new AchievementEntity(aBuffer.get(i));
		            	// Only the entry whose id equals mAchievementId changes AchResult or
		            	// nAchResult; every other entry is skipped.
		            	if( mAchievementId.equals(achv.getAchievementId())){
			            	// Steps are only read for a revealed achievement; other states leave "" and -1.
			            	if( achv.getState() == Achievement.STATE_REVEALED ){
			            		String val = achv.getFormattedCurrentSteps();
			            		if ( val != null) AchResult = val;
			            		nAchResult = achv.getCurrentSteps();
			            	}
							// Set after a successful unlock or increment request
			            	if(checkStatus){	            		
				            	if( achv.getState() == Achievement.STATE_UNLOCKED ){
				            		ho.pushEvent(CNDAUNLOCKED, 0);			            			
				            	}	            		
			            	}
		            	}
		            }
					// Plain reads push CNDAREADED; status checks push only CNDAUNLOCKED, and only
					// when the state is unlocked.
					if(!checkStatus) ho.pushEvent(CNDAREADED, 0);
					// Reset so the next single read is a plain read unless another successful
					// update sets it again.
					checkStatus = false;
				}
				// Release then close; the error return above leaves before reaching this point.
				aBuffer.release();
				aBuffer.close();
			}
		}
	}
    
	// --------------- ACTIONS ----------------
	private void actReadAchiev(CActExtension act){
		String achievementId = act.getParamExpString(rh,0);
		// An empty id or an unconnected client does nothing, with no event and no error.
		if( mGoogleApiClient != null && mGoogleApiClient.isConnected() && achievementId.length() > 0 ){
			mAchievementId = achievementId;
			nReadType = 1;
			stillAlive = true;
			Games.Achievements.load(mGoogleApiClient, true).setResultCallback(mAchievementLoadCallback);
		}
	}
	
	private void actUnlock(CActExtension act){
		String achievementId = act.getParamExpString(rh,0);
		if( mGoogleApiClient != null && mGoogleApiClient.isConnected() && achievementId.length() > 0 ){
			mAchievementId = achievementId;
			stillAlive = true;
			// Unlike the increment action, no CNDASENT is pushed here.
			Games.Achievements.unlockImmediate(mGoogleApiClient, mAchievementId).setResultCallback(mAchievementUpdateCallback);	
		}
	}
	
	private void actIncAchiev(CActExtension act){
		String achievementId = act.getParamExpString(rh,0);
		int value = act.getParamExpression(rh,1);
		if( mGoogleApiClient != null && mGoogleApiClient.isConnected() && achievementId.length() > 0 ){
			mAchievementId = achievementId;
			stillAlive = true;
			Games.Achievements.incrementImmediate(mGoogleApiClient, mAchievementId, value).setResultCallback(mAchievementUpdateCallback);
			// Pushed as soon as the request is issued, before its result comes back.
			ho.pushEvent(CNDASENT, 0);
		}
	}
	
	private void actReadAll(CActExtension act){
		if( mGoogleApiClient != null && mGoogleApiClient.isConnected() ){
			// Read-all needs no id and leaves mAchievementId unchanged.
			nReadType = 0;
			stillAlive = true;
			Games.Achievements.load(mGoogleApiClient, true).setResultCallback(mAchievementLoadCallback);
		}
	}
	
	private void actDisplayUI(CActExtension act){
		if( mGoogleApiClient != null && mGoogleApiClient.isConnected() ){
			// The screen's outcome returns through onActivityResult with RC_ACHIEVEMENTS.
			MMFRuntime.inst.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), RC_ACHIEVEMENTS);
		}
	}
	
	// --------------------- CONDITIONS ------------------------
	
	private boolean cndAReaded(CCndExtension cnd)
	{
		// Each condition is only raised by pushEvent, so it is true whenever the runtime evaluates
		// it.
		return true;
	}
	
	private boolean cndASent(CCndExtension cnd)
	{
		return true;
	}
	
	private boolean cndAUnlocked(CCndExtension cnd)
	{
		return true;
	}
	
	private boolean cndAllReaded(CCndExtension cnd)
	{
		return true;
	}
	
	private boolean cndAUIClosed(CCndExtension cnd)
	{
		return true;
	}
	
	private boolean cndError(CCndExtension cnd)
	{
		return true;
	}
	
	// ---------------- EXPRESSIONS -------------------------
	private CValue expError()
	{
		// 0 after a successful load or a normal close of the achievements screen; 1002 or 1005
		// after the failures set in the callbacks and onActivityResult.
		expRet.forceInt(nError);
        return expRet;
	}
	
	private CValue expErrorStr()
	{
		expRet.forceString(Error);
        return expRet;
	}
	
	private CValue expGetAchQty()
	{
        // Count from the last load of either kind; 0 before any load.
        expRet.forceInt(AchievementsQty);
        return expRet;
	}
	
	private CValue expGetAchId()
	{
		// The index is checked against the cache size; with 5 cached entries, index 4 returns an
		// id, while 5 or -1 return "".
		final int index = ho.getExpParam().getInt();
		expRet.forceString("");
		if ( achHash.size() > index && index >= 0 )
			if ( achHash.get(index) != null )
			{
				String res = achHash.get(index).getAchievementId();
				if ( res != null )
					expRet.forceString(res);
			}
        return expRet;
	}
	
	private CValue expGetAchName()
	{
		final int index = ho.getExpParam().getInt();
		expRet.forceString("");
		if ( achHash.size() > index && index >= 0 )
			if ( achHash.get(index) != null )
			{
				String res = achHash.get(index).getName();
				if ( res != null )
					expRet.forceString(res);
			}
		return expRet;
	}
	
	private CValue expGetAchDesc()
	{
		final int index = ho.getExpParam().getInt();
		expRet.forceString("");
		if ( achHash.size() > index && index >= 0 )
			if ( achHash.get(index) != null )
			{
				String res = achHash.get(index).getDescription();
				if ( res != null )
					expRet.forceString(res);
			}
		return expRet;
	}
	
	private CValue expGetAchIcon1()
	{
		final int index = ho.getExpParam().getInt();
		expRet.forceString("");
		if ( achHash.size() > index && index >= 0 )
			if ( achHash.get(index) != null )
			{
				String res = achHash.get(index).getUnlockedImageUrl();
				if ( res != null )
					expRet.forceString(res);
			}
		return expRet;
	}
	
	private CValue expGetAchValue()
	{
		final int index = ho.getExpParam().getInt();
		expRet.forceString("");
		if ( achHash.size() > index && index >= 0 )
			if ( achHash.get(index) != null )
			{
				// Returns an int when the index is cached, and the "" string otherwise.
				expRet.forceInt(achHash.get(index).getCurrentSteps());
			}
		return expRet;
	}
	
	private CValue expGetAchIcon2()
	{
		final int index = ho.getExpParam().getInt();
		expRet.forceString("");
		if ( achHash.size() > index && index >= 0 )
			if ( achHash.get(index) != null )
			{
				String res = achHash.get(index).getRevealedImageUrl();
				if ( res != null )
					expRet.forceString(res);
			}
		return expRet;
	}
	
	private CValue expGetAInt()
	{
		// Current steps from the last single read, -1 when the id wasn't found or wasn't revealed.
		expRet.forceInt(nAchResult);
        return expRet;
	}
	
	private CValue expGetAStr()
	{
		// Formatted steps from the last single read, "" in the same cases as expGetAInt.
		expRet.forceString(AchResult);
        return expRet;
	}
	
	private CValue expGetAchState()
	{
		final int index = ho.getExpParam().getInt();
		expRet.forceString("");
		if ( achHash.size() > index && index >= 0 )
			if ( achHash.get(index) != null )
			{
				// Raw Achievement state constant as an int.
				expRet.forceInt(achHash.get(index).getState());
			}
		return expRet;
	}
	
	private CValue expGetAchType()
	{
		final int index = ho.getExpParam().getInt();
		expRet.forceString("");
		if ( achHash.size() > index && index >= 0 )
			if ( achHash.get(index) != null )
			{
				// Raw Achievement type constant as an int.
				expRet.forceInt(achHash.get(index).getType());
			}
		return expRet;
	}
	
	private CValue expGetAchForCurrentStep()
	{
		final int index = ho.getExpParam().getInt();
		expRet.forceString("");
		if ( achHash.size() > index && index >= 0 )
			if ( achHash.get(index) != null )
			{
				// Formatted string from the achievement data, "" if it is null.
				String res = achHash.get(index).getFormattedCurrentSteps();
				if ( res != null )
					expRet.forceString(res);
			}			
		return expRet;
	}
	
	private CValue expGetAchForTotalSteps()
	{
		final int index = ho.getExpParam().getInt();
		expRet.forceString("");
		if ( achHash.size() > index && index >= 0 )
			if ( achHash.get(index) != null )
			{
				String res = achHash.get(index).getFormattedTotalSteps();
				if ( res != null )
					expRet.forceString(res);
			}	
		return expRet;
	}
	
	private CValue expGetAchTotalSteps()
	{
		final int index = ho.getExpParam().getInt();
		expRet.forceString("");
		if ( achHash.size() > index && index >= 0 )
			if ( achHash.get(index) != null )
			{
				// Int when cached, "" otherwise, like expGetAchValue.
				expRet.forceInt(achHash.get(index).getTotalSteps());
			}
		return expRet;
	}
	
	private CValue expGetAchTimeStamp()
	{
		final int index = ho.getExpParam().getInt();
		expRet.forceString("");
		if ( achHash.size() > index && index >= 0 )
			if ( achHash.get(index) != null )
			{
				// The long timestamp is returned as a decimal string.
				expRet.forceString(String.valueOf(achHash.get(index).getLastUpdatedTimestamp()));
			}	
		return expRet;
	}
	
	private CValue expGetAchXPValue()
	{
		final int index = ho.getExpParam().getInt();
		expRet.forceString("");
		if ( achHash.size() > index && index >= 0 )
			if ( achHash.get(index) != null )
			{
				// The XP value is returned as a decimal string.
				expRet.forceString(String.valueOf(achHash.get(index).getXpValue()));
			}	
		return expRet;
	}
}
