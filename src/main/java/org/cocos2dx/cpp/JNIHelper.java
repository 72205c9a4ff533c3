/*
 * Bridges the native C++ game code and the Android side through static methods on one class. The
 * native declarations are the C++ entry points that Java code calls to report results, and the
 * public static methods are the entry points that C++ calls into Java. The methods share a single
 * weak reference to the current GameActivity, which updateActivity must install first. Until it is
 * set, every method that checks it does nothing, and isVideoReady and isInternetAvailable return
 * false. Most methods simply forward to the activity. The tracking methods also post a task to the
 * UI thread that logs the same event to the Facebook AppEventsLogger and to Crashlytics Answers.
 */
package org.cocos2dx.cpp;

import android.os.Bundle;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.deltadna.android.sdk.notifications.DDNANotifications;
import com.facebook.AccessToken;
import com.facebook.appevents.AppEventsLogger;

import java.lang.ref.WeakReference;

public class JNIHelper
{
	/**
	 * Shared by every bridge method. It stays null until updateActivity runs, and each method
	 * checks it for null before calling into the activity. It is held weakly, so the activity
	 * object can be collected independently of this class.
	 */
	private static WeakReference<GameActivity> mActivity;

	/**
	 * Replaces the stored reference each time it is called. Runnables that are already queued call
	 * mActivity.get() when they run, so they use whichever activity was installed most recently.
	 */
	public static void updateActivity(GameActivity activityPtr) {
		mActivity = new WeakReference<GameActivity>(activityPtr);
	}

    //
    // NATIVE CALLS (Java>C++)
    //

	public static native void onConfirmedDialog(int which);
	/**
	 * Each of these is implemented in the native library and is declared here so the Java side can
	 * push results back into the C++ game, such as a purchase, a download's progress or a deep
	 * link.
	 */
	public static native void onPurchaseCompleted(int coins);
	public static native void setFBAuthParams(String params);
	public static native void onFBFriendsListDownloaded(String list);
	public static native void onTextMessageRecieved(String senderName, String message);
	public static native void onImgMsgActionTriggered(String action);
	public static native void onGiveMoreCoins(String coins);
	public static native void onFBConnectSuccess();
	public static native void onAchievementUnlocked(String acvIdentifier);
	public static native void onPurchaseCategoryCompleted(String categoryName);
	public static native void onDownloadProgressChanged(String dlcId, int progress);
	public static native void onGameParametersChanged(String param, String value);
	public static native void onSubscriptionStatusChanged(boolean isSubscribed);
	public static native void onBannerAdLoaded(int x, int y);
	public static native void onRestoreIAPComplete(String missedPurchasesIds);
    public static native void onDeepLinkTriggered(String deepLinkURL);

    //
    // JAVA CALLS (C++>Java)
    //

	public static int getOS()
	{
		// Returns a fixed value that does not depend on the activity or on any state.
		return 2;
	}

	/**
	 * Like most bridge methods below, this only forwards the call to the activity if one has been
	 * registered; otherwise the request is silently dropped.
	 */
	public static void startPurchase(String iapId, String coinsReward)
	{
        if (mActivity != null)
		{
            mActivity.get().startPurchase(iapId, coinsReward);
        }
    }

    public static void startPurchaseCoins(final int index, final String productId)
    {
        if (mActivity != null)
        {
            mActivity.get().startPurchaseCoins(index, productId);
        }
    }

	public static void startPurchaseCategory(final String categoryName)
	{
        if (mActivity != null)
        {
            mActivity.get().startPurchaseCategory(categoryName);
        }
	}

	public static void startPurchaseSubscription(final boolean isTrial)
	{
        if (mActivity != null)
        {
            mActivity.get().startPurchaseSubscription(isTrial);
        }
	}

	public static void restorePurchases()
	{
        if (mActivity != null)
        {
            mActivity.get().restorePurchases();
        }
	}

	public static void connectFB()
	{
        if (mActivity != null)
		{
            mActivity.get().loginToFacebook();
        }
	}

	public static void fbLogout()
	{
        if (mActivity != null)
		{
            mActivity.get().fbLogout();
        }
	}

	/**
	 * Reads the Facebook SDK's current token directly, so unlike the other methods this works
	 * before updateActivity. It returns true only when a token exists and has not expired.
	 */
	public static boolean isFBConnected()
	{
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return (accessToken != null && !accessToken.isExpired());
	}

	public static void shareEmail() {
        if (mActivity != null)
		{
            mActivity.get().share();
        }
	}

	public static void onRateApp()
	{
        if (mActivity != null)
		{
            mActivity.get().rateApp();
        }
	}

	public static void showFullscreenAd()
	{
        if (mActivity != null)
        {
            mActivity.get().showFullscreenAd();
        }
	}

	public static void showBannerAd()
	{
        if (mActivity != null)
		{
        	// Any Exception thrown while showing the banner is printed and not rethrown, so it
        	// never propagates back to the native caller.
        	try
			{
				mActivity.get().showBannerAd();
			}
        	catch (Exception e)
			{
                e.printStackTrace();
            }
        }
	}

	public static void hideBaneerAd()
	{
        if (mActivity != null)
		{
			// Catches and prints exceptions in the same way as showBannerAd.
			try
			{
                mActivity.get().hideBannerAd();
            }
			catch (Exception e)
			{
                e.printStackTrace();
            }
        }
	}

	public static void trackDDNAEvent(final String event, final int remainingSkillCredits)
	{
		if (mActivity != null)
		{
			mActivity.get().trackEvent(event, remainingSkillCredits);
		}
	}

	public static void trackInviteFriends(final int earnedCoins, final int remainingSkillCredits)
	{
		if (mActivity != null)
		{
			mActivity.get().trackInviteFriends(earnedCoins, remainingSkillCredits);
		}
	}

	public static void trackDailyPuzzleUnlock(final String category, final String unlockedWith, final int remainingSkillCredits, final boolean isPaymentSuccess)
	{
		if (mActivity != null)
		{
			mActivity.get().trackDailyPuzzleUnlocked(category, unlockedWith, remainingSkillCredits, isPaymentSuccess);
		}
	}

	public static void trackDailyPuzzleComplete(final String category, final String unlockedWith, final int remainingSkillCredits)
	{
		if (mActivity != null)
		{
			mActivity.get().trackDailyPuzzleCompleted(category, unlockedWith, remainingSkillCredits);
		}
	}

	public static void trackCategoryUnlock(final String categoryName, final String unlockedWith, final boolean isPaying, final int totalCategoriesUnlocked, final int remainingSkillCredits)
	{
		if (mActivity != null)
		{
			// The activity call runs synchronously on the caller's thread, and the SDK logging is
			// queued on the UI thread afterwards, so the activity's tracking always starts first.
			// The isPaying and totalCategoriesUnlocked values reach only the Facebook and Answers
			// events, not the activity.
			mActivity.get().trackCategoryUnlock(categoryName, unlockedWith, remainingSkillCredits);

			mActivity.get().runOnUiThread(new Runnable()
			{
				public void run()
				{
					final AppEventsLogger logger = AppEventsLogger.newLogger(mActivity.get());
					final Bundle parameters = new Bundle();
					parameters.putString("Category Name", categoryName);
					parameters.putString("Unlocked With", unlockedWith);
					parameters.putString("Paying User", Boolean.toString(isPaying));
					parameters.putInt("Total Unlocked Categories", totalCategoriesUnlocked);
					// Passes totalCategoriesUnlocked as the event's value to sum. For example, a
					// third unlocked category logs the value 3.0, along with the same count as a
					// parameter.
					logger.logEvent("Category Unlocked", totalCategoriesUnlocked, parameters);

					Answers.getInstance().logCustom(new CustomEvent("Category Unlocked")
							.putCustomAttribute("Category Name", categoryName)
							.putCustomAttribute("Unlocked With", unlockedWith)
							.putCustomAttribute("Paying User", Boolean.toString(isPaying))
					);
				}
			});
		}
	}

	public static void trackCategoryComplete(final String category, final boolean isPaying, final int categoryCompleted, final int remainingSkillCredits)
	{
		if (mActivity != null)
		{
			// Follows the same pattern as trackCategoryUnlock: the activity records the completion
			// now, and the UI-thread task logs it to Facebook, Answers and
			// trackKochavaCategoryComplete in that order.
			mActivity.get().trackCategoryComplete(category, remainingSkillCredits);

			mActivity.get().runOnUiThread(new Runnable()
			{
				public void run()
				{
					final AppEventsLogger logger = AppEventsLogger.newLogger(mActivity.get());
					final Bundle parameters = new Bundle();
					parameters.putString("Category Name", category);
					parameters.putString("Paying User", Boolean.toString(isPaying));
					parameters.putInt("Total Completed Categories", categoryCompleted);
					// The value to sum here is the running count of completed categories.
					logger.logEvent("Category Completed", categoryCompleted, parameters);

					Answers.getInstance().logCustom(new CustomEvent("Category Completed")
							.putCustomAttribute("Category Name", category)
							.putCustomAttribute("Paying User", Boolean.toString(isPaying))
					);

					mActivity.get().trackKochavaCategoryComplete(category, isPaying);
				}
			});
		}
	}

	public static void trackLevelComplete(final String category, final int totalCompletedCount, final int level, final int remainingSkillCredits)
	{
		if (mActivity != null)
		{
			mActivity.get().trackLevelComplete(category, level, remainingSkillCredits);

			mActivity.get().runOnUiThread(new Runnable()
			{
				public void run()
				{
					final AppEventsLogger logger = AppEventsLogger.newLogger(mActivity.get());
					final Bundle parameters = new Bundle();
					parameters.putString("Category Name", category);
					parameters.putInt("Total Completed Levels", totalCompletedCount);
					// Uses totalCompletedCount, not level, as both the value to sum and the
					// parameter; level is passed only to the activity.
					logger.logEvent("Level Completed", totalCompletedCount, parameters);

					Answers.getInstance().logCustom(new CustomEvent("Level Completed")
							.putCustomAttribute("Category Name", category)
					);
				}
			});
		}
	}

	public static void trackQuestionComplete(final String category, final int level, final String que, final int puzzleType, final String hintsUsed, final int totalPuzzlesCompleted, final boolean isFirstPuzzle)
	{
		if (mActivity != null)
		{
			// The activity receives the raw puzzleType-free details. The puzzle type is mapped to
			// a label only for the SDK events below.
			mActivity.get().trackQuestionComplete(category, level, que, hintsUsed, totalPuzzlesCompleted, isFirstPuzzle);

			mActivity.get().runOnUiThread(new Runnable()
			{
				public void run()
				{
					// Maps 1, 2 and 3 to Text, Emoji and Image. Any other value keeps the default
					// "Text", so 0 or 7 are both reported as Text.
					String puzzleTypeStr = "Text";
					if (puzzleType == 1)
					{
						puzzleTypeStr = "Text";
					}
					else if (puzzleType == 2)
					{
						puzzleTypeStr = "Emoji";
					}
					else if (puzzleType == 3)
					{
						puzzleTypeStr = "Image";
					}

					// A hint counts as used unless the string is exactly an empty list, ignoring
					// case. For example, "[]" gives false and "[1,3]" gives true.
					boolean isHintUsed = !hintsUsed.equalsIgnoreCase("[]");

					final AppEventsLogger logger = AppEventsLogger.newLogger(mActivity.get());
					final Bundle parameters = new Bundle();
					parameters.putString("Puzzle Type", puzzleTypeStr);
					parameters.putString("Hint Used", Boolean.toString(isHintUsed));
					logger.logEvent("Question Completed", parameters);

					Answers.getInstance().logCustom(new CustomEvent("Question Completed")
							.putCustomAttribute("Puzzle Type", puzzleTypeStr)
							.putCustomAttribute("Hint Used", Boolean.toString(isHintUsed))
					);
				}
			});
		}
	}

	public static void trackHintUsed(final int hintType, final int puzzleType, final String category, final boolean isPaying, final int questionLevelNo, final String que, final String dailyPuzzleID, final int remainingSkillCredits)
	{
		if (mActivity != null)
		{
			// The activity gets the numeric hintType and the daily-puzzle id. The isPaying flag
			// and the puzzle type go only to the Facebook and Answers events.
			mActivity.get().trackHintUsed(hintType, category, questionLevelNo, que, dailyPuzzleID, remainingSkillCredits);

			mActivity.get().runOnUiThread(new Runnable()
			{
				public void run()
				{
					// Maps 1, 2 and 3 to the three hint labels. Any other value falls back to
					// "Expose a Letter", for example 0 or 4.
					String hintTypeStr = "Expose a Letter";
					if (hintType == 1)
					{
						hintTypeStr = "Expose a Letter";
					}
					else if (hintType == 2)
					{
						hintTypeStr = "Remove Letters";
					}
					else if (hintType == 3)
					{
						hintTypeStr = "Solve It";
					}

					String puzzleTypeStr = "Text";
					if (puzzleType == 1)
					{
						puzzleTypeStr = "Text";
					}
					else if (puzzleType == 2)
					{
						puzzleTypeStr = "Emoji";
					}
					else if (puzzleType == 3)
					{
						puzzleTypeStr = "Image";
					}

					final AppEventsLogger logger = AppEventsLogger.newLogger(mActivity.get());
					final Bundle parameters = new Bundle();
					parameters.putString("Hint Type", hintTypeStr);
					parameters.putString("Puzzle Type", puzzleTypeStr);
					// A question level of -1 marks a daily puzzle, so its category is reported as
					// "Daily Puzzle" and the passed category is ignored. Any other level reports
					// the category as given.
					parameters.putString("Category Name", (questionLevelNo == -1) ? "Daily Puzzle" : category);
					parameters.putString("Paying User", Boolean.toString(isPaying));
					logger.logEvent("Hint Used", parameters);

					Answers.getInstance().logCustom(new CustomEvent("Hint Used")
							.putCustomAttribute("Hint Type", hintTypeStr)
							.putCustomAttribute("Puzzle Type", puzzleTypeStr)
							.putCustomAttribute("Category Name", (questionLevelNo == -1) ? "Daily Puzzle" : category)
							.putCustomAttribute("Paying User", Boolean.toString(isPaying))
					);
				}
			});
		}
	}

	public static void trackEvent(final String eventName)
	{
		if (mActivity != null)
		{
			mActivity.get().runOnUiThread(new Runnable()
			{
				public void run()
				{
					// Milestone names are routed differently. For example, "10_PUZZLES_COMPLETED"
					// or "First Puzzle Completed" goes to trackKochavaEvent and Answers but skips
					// the Facebook logger, while any other name goes to Facebook and Answers.
					if (eventName.equals("First Puzzle Completed") || eventName.endsWith("_PUZZLES_COMPLETED"))
					{
						mActivity.get().trackKochavaEvent(eventName);
						Answers.getInstance().logCustom(new CustomEvent(eventName));
					}
					else
					{
						final AppEventsLogger logger = AppEventsLogger.newLogger(mActivity.get());
						logger.logEvent(eventName);

						Answers.getInstance().logCustom(new CustomEvent(eventName));
					}
				}
			});
		}
	}

	public static void trackFreeTrialSubStarted(final int remainingSkillCredits)
	{
		if (mActivity != null)
		{
			// Unlike most tracking methods, all three calls here run directly on the caller's
			// thread and are not posted to the UI thread.
			mActivity.get().trackEvent("freeTrialSubStarted", remainingSkillCredits);

			mActivity.get().trackKochavaEvent("Subscription Activated");

			Answers.getInstance().logCustom(new CustomEvent("Subscription Activated"));
		}
	}

	public static void trackTutorialComplete(final int tutNum)
	{
		if (mActivity != null)
		{
			// Runs entirely on the caller's thread, like trackFreeTrialSubStarted. Every tutorial
			// number produces the same "Tutorial Complete" event name; only the activity receives
			// tutNum.
			mActivity.get().trackTutorialComplete(tutNum);

			mActivity.get().trackKochavaEvent("Tutorial Complete");

			Answers.getInstance().logCustom(new CustomEvent("Tutorial Complete"));
		}
	}

	public static void trackVideoCompleted(final int triggerPoint, final int coinBal)
	{
		if (mActivity != null)
		{
			// The activity records the raw triggerPoint and coin balance before the labelled SDK
			// events are queued.
			mActivity.get().trackVideoAdView(triggerPoint, coinBal);

			mActivity.get().runOnUiThread(new Runnable()
			{
				public void run()
				{
					// triggerPoint indexes this array directly, so it must be in the range 0 to 6.
					// For example, 0 gives "Get More Coins" and 6 gives "Double Reward". Any other
					// value throws ArrayIndexOutOfBoundsException inside the UI-thread task.
					String[] triggerPointArray = new String[]{"Get More Coins", "Expose A Letter", "Category Unlock",
							"Remove Letters", "Solve Puzzle", "Image Message", "Double Reward"};

					final AppEventsLogger logger = AppEventsLogger.newLogger(mActivity.get());
					final Bundle parameters = new Bundle();
					parameters.putString("Triggered", triggerPointArray[triggerPoint]);
					logger.logEvent("Video Completed", parameters);

					Answers.getInstance().logCustom(new CustomEvent("Video Completed")
							.putCustomAttribute("Triggered", triggerPointArray[triggerPoint])
					);
				}
			});
		}
	}

	public static void trackShare(final String sharedFrom, final String sharedOn)
	{
		if (mActivity != null)
		{
			// Has no activity-side call; the share is recorded only through the Facebook and
			// Answers events.
			mActivity.get().runOnUiThread(new Runnable()
			{
				public void run()
				{
					final AppEventsLogger logger = AppEventsLogger.newLogger(mActivity.get());
					final Bundle parameters = new Bundle();
					parameters.putString("Shared From", sharedFrom);
					parameters.putString("Shared On", sharedOn);
					logger.logEvent("Share", parameters);

					Answers.getInstance().logCustom(new CustomEvent("Share")
							.putCustomAttribute("Shared From", sharedFrom)
							.putCustomAttribute("Shared On", sharedOn)
					);
				}
			});
		}
	}

	public static void trackTutorialView(final int exitingPage)
	{
		if (mActivity != null)
		{
			// Marks the player as a tutorial viewer synchronously, before the view event is
			// queued.
			mActivity.get().setTutorialViewer();

			mActivity.get().runOnUiThread(new Runnable()
			{
				public void run()
				{
					final AppEventsLogger logger = AppEventsLogger.newLogger(mActivity.get());
					final Bundle parameters = new Bundle();
					parameters.putInt("Exiting Page", exitingPage);
					logger.logEvent("Tutorial Views", parameters);

					// The page number goes into the Facebook Bundle as an int and is boxed to an
					// Integer for Answers.
					Answers.getInstance().logCustom(new CustomEvent("Tutorial Views")
							.putCustomAttribute("Exiting Page", Integer.valueOf(exitingPage))
					);
				}
			});
		}
	}

	public static void trackShowingScreen(final String name, final int remainingSkillCredits)
	{
		if (mActivity != null)
		{
			// Forwards the screen name to the activity's triggerDecisionPoint; no SDK event is
			// logged here.
			mActivity.get().triggerDecisionPoint(name, remainingSkillCredits);
		}
	}

	public static void watchVideoAd(final int triggeredFrom)
	{
		if (mActivity != null)
		{
			mActivity.get().showSuperSonicVideoAd(triggeredFrom);
		}
	}

	public static boolean isVideoReady(final int triggeredFrom)
	{
		if (mActivity != null)
		{
			// Reports readiness for the given trigger. It returns false when no activity has been
			// registered, so native code treats video as unavailable.
			return mActivity.get().isVideoReady(triggeredFrom);
		}
		return false;
	}

	public static void setPushNotificationsEnabled(boolean enabled)
	{
		if (mActivity != null)
		{
			// Uses the activity as the context for deltaDNA notification registration. Passing
			// true registers and false unregisters; nothing happens if no activity is set.
			if (enabled)
			{
				DDNANotifications.register(mActivity.get());
			}
			else
			{
				DDNANotifications.unregister(mActivity.get());
			}
		}
	}

	public static void inviteFriendsFB(String helpUsers)
	{
        if (mActivity != null)
		{
            mActivity.get().inviteFriendsOnFB(helpUsers);
        }
	}

	public static void likeFB()
	{
        if (mActivity != null)
		{
            mActivity.get().likeOnFacebook();
        }
	}

	public static void followTwitter()
	{
        if (mActivity != null)
		{
            mActivity.get().followOnTwitter();
        }
	}

	public static void downloadFileFromAWS(String fileName, String category)
	{
        if (mActivity != null)
		{
            mActivity.get().downloadFileFromAWS(fileName, category);
        }
	}

	public static void setRemoteIAPIds(final String iapIds)
	{
		if (mActivity != null)
		{
			mActivity.get().setRemoteIAPIds(iapIds);
		}
	}

	public static void showConfirmDialog(String title, String message)
	{
		if (mActivity != null)
		{
			mActivity.get().showConfirmDialog(title, message);
		}
	}

	public static void downloadFile(final String url, final String savePath, final String uniqueId)
	{
		if (mActivity != null)
		{
			mActivity.get().downloadFile(url, savePath, uniqueId);
		}
	}

	public static boolean isInternetAvailable()
	{
		// The stored reference is used only as a registration check. The network test itself uses
		// GameActivity.getContext(), and the method returns false before updateActivity has run.
		return (mActivity != null)
				? CommonUtils.isNetworkAvailable(GameActivity.getContext())
				: false;
	}

	public static void checkSubscriptions()
	{
		if (mActivity != null)
		{
			mActivity.get().checkSubscriptions();
		}
	}

	public static void onGameExited(final int remainingSkillCredits)
	{
		if (mActivity != null)
		{
			mActivity.get().onGameExited(remainingSkillCredits);
		}
	}

	public static void onGameStarted(final int remainingSkillCredits)
	{
		if (mActivity != null)
		{
			mActivity.get().onGameStarted(remainingSkillCredits);
		}
	}

	public static void onIAPScreenOpened(final int remainingSkillCredits)
	{
		if (mActivity != null)
		{
			mActivity.get().onIAPScreenOpened(remainingSkillCredits);
		}
	}

	public static void onIAPScreenClosed(final int remainingSkillCredits)
	{
		if (mActivity != null)
		{
			mActivity.get().onIAPScreenClosed(remainingSkillCredits);
		}
	}

	public static void setIAPCoinValues(final String iapsCoinValues)
	{
		if (mActivity != null)
		{
			mActivity.get().setIAPCoinValues(iapsCoinValues);
		}
	}

	public static void trackEnterPuzzle(final String fromPage, final String category, final String missionName, final int remainingSkillCredits)
	{
		if (mActivity != null)
		{
			mActivity.get().trackEnterPuzzle(fromPage, category, missionName, remainingSkillCredits);
		}
	}

	public static void trackEnterQuestion(final String fromPage, final String categoryName, final int remainingSkillCredits)
	{
		if (mActivity != null)
		{
			mActivity.get().trackEnterQuestion(fromPage, categoryName, remainingSkillCredits);
		}
	}

	public static void trackAbandonPuzzle(final String category, final String missionName, final int remainingSkillCredits)
	{
		if (mActivity != null)
		{
			// The native-facing name says "abandon puzzle", but the call is forwarded to the
			// activity's trackMissionAbandoned with the same arguments.
			mActivity.get().trackMissionAbandoned(category, missionName, remainingSkillCredits);
		}
	}

	public static void trackNewPlayer(final int cohortNumber)
	{
		if (mActivity != null)
		{
			// Passes the cohort number straight through; this class does not interpret it.
			mActivity.get().trackNewPlayer(cohortNumber);
		}
	}
}
