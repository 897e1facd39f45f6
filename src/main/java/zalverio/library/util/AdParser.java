/*
 * Turns one JSON ad description into a NativeAd, or into a NativeVideoAd or NativeRewardAd when
 * the JSON carries a non-zero adMaterialType. parse reads the shared fields once, then picks the
 * concrete type from adMaterialType and the isRewardAd flag, and fills the video and reward data
 * through setters after construction. parseStringList turns each optional JSON array of report
 * URLs into a list without empty entries. Empty input and any parsing failure both yield null.
 */
package zalverio.library.util;

import zalverio.library.loader.nativead.NativeAd;
import zalverio.library.loader.nativead.NativeRewardAd;
import zalverio.library.loader.nativead.NativeVideoAd;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdParser {

	/**
	 * Returns null for empty input or when anything below throws. Because result is assigned only
	 * at the end of a branch, an exception partway through leaves it null rather than half-built.
	 * canDismiss is used only on the reward path.
	 */
	public static NativeAd parse(String jsonString, boolean isRewardAd, boolean canDismiss) {
		if (TextUtils.isEmpty(jsonString)) return null;

		NativeAd result = null;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// optString returns an empty string, not null, for a missing key, so every text field
			// read this way is non-null.
			String title = jsonObject.optString("title");
			String content = jsonObject.optString("content");
			String adPkg = jsonObject.optString("pkg");
			String url = jsonObject.optString("uri");
			// The "uri" key wins; "url" is read only when "uri" is absent or empty.
			if (TextUtils.isEmpty(url)) {
				url = jsonObject.optString("url");
			}
			String imageUrl = jsonObject.optString("imageUrl");
			// Same fallback pattern: "imageid" is used only when "imageUrl" is empty.
			if (TextUtils.isEmpty(imageUrl)) {
				imageUrl = jsonObject.optString("imageid");
			}
			List<String> imageList = parseStringList(jsonObject.optJSONArray("imageList"));
			if (imageList == null) {
				imageList = new ArrayList<>();
			}

			// When the JSON has no usable imageList, the single image URL becomes its only entry,
			// so the list always has at least one element. For example, a missing imageList with
			// imageUrl "a.jpg" gives ["a.jpg"], while both missing give [""].
			if (imageList.size() <= 0) {
				imageList.add(imageUrl);
			}

			List<String> clickReports = parseStringList(jsonObject.optJSONArray("clickreport"));
			List<String> displayReports = parseStringList(jsonObject.optJSONArray("displayreport"));
			List<String> installReports = parseStringList(jsonObject.optJSONArray("installed"));
			List<String> downloadingReports = parseStringList(jsonObject.optJSONArray("startDownload"));
			List<String> downloadedReports = parseStringList(jsonObject.optJSONArray("downloaded"));
			List<String> launchReports = parseStringList(jsonObject.optJSONArray("open"));
			// optBoolean is false when "json" is absent.
			boolean isJsonAd = jsonObject.optBoolean("json");
			String iconUrl = jsonObject.optString("adico");
			List<String> schemeReports = parseStringList(jsonObject.optJSONArray("schemereport"));
			String scheme = jsonObject.optString("scheme");

			// optInt yields 0 for a missing key, so ads without adMaterialType take the plain
			// NativeAd branch. Any other value, not one particular code, selects the video branch.
			int adType = jsonObject.optInt("adMaterialType");
			if (adType != 0) { // 视频
				String videoUrl = jsonObject.optString("videoUrl");
				List<String> videoLoadedReports = parseStringList(jsonObject.optJSONArray("videoLoadedReport"));
				List<String> videoStartReports = parseStringList(jsonObject.optJSONArray("videoStartReport"));
				List<String> videoQuarterReports = parseStringList(jsonObject.optJSONArray("videoQuarterReport"));
				List<String> videoHalfReports = parseStringList(jsonObject.optJSONArray("videoHalfReport"));
				List<String> videoThreeQuarterReports = parseStringList(jsonObject.optJSONArray("videoThreeQuarterReport"));
				List<String> videoFinishReports = parseStringList(jsonObject.optJSONArray("videoFinishReport"));
				List<String> videoErrorReports = parseStringList(jsonObject.optJSONArray("videoPlayingErrorReport"));
				List<String> videoCachedErrorReports = parseStringList(jsonObject.optJSONArray("videoCacheErrorReport"));
				// Both default to 0 when the keys are absent.
				int videoDuration = jsonObject.optInt("duration");
				long videoSize = jsonObject.optLong("videoSize");

				// isRewardAd only matters for video material: a reward request whose
				// adMaterialType is 0 still yields a plain NativeAd.
				if (isRewardAd) {
					int skipTime = jsonObject.optInt("skipTime");
					List<String> videoEndHtml = parseStringList(jsonObject.optJSONArray("videoEndHtml"));
					List<String> videoSkipReports = parseStringList(jsonObject.optJSONArray("videoSkipReport"));
					List<String> videoCloseReports = parseStringList(jsonObject.optJSONArray("videoCloseReport"));
					List<String> videoMuteReports = parseStringList(jsonObject.optJSONArray("videoMuteReport"));
					List<String> videoUnmuteReports = parseStringList(jsonObject.optJSONArray("videoUnmuteReport"));
					List<String> rewardReports = parseStringList(jsonObject.optJSONArray("videoCallBackReport"));

					// The shared constructor arguments are in the same order in all three
					// branches, so a new shared field has to be added to each of them.
					NativeRewardAd rewardAd = new NativeRewardAd(url, imageUrl, clickReports, displayReports, title, content,
							installReports, downloadingReports, downloadedReports, launchReports, scheme,
							schemeReports, imageList, isJsonAd, iconUrl, adPkg);
					rewardAd.setVideoData(videoUrl, videoDuration, videoSize, videoLoadedReports, videoStartReports,
							videoQuarterReports, videoHalfReports, videoThreeQuarterReports,
							videoFinishReports, videoErrorReports, videoCachedErrorReports);
					rewardAd.setRewardData(videoEndHtml, videoSkipReports, videoCloseReports,
							videoMuteReports, videoUnmuteReports, rewardReports);
					rewardAd.setCanDismiss(canDismiss);
					rewardAd.setSkipTime(skipTime);
					result = rewardAd;
				} else {
					NativeVideoAd videoAd = new NativeVideoAd(url, imageUrl, clickReports, displayReports, title, content,
							installReports, downloadingReports, downloadedReports, launchReports, scheme,
							schemeReports, imageList, isJsonAd, iconUrl, adPkg);
					videoAd.setVideoData(videoUrl, videoDuration, videoSize, videoLoadedReports, videoStartReports,
							videoQuarterReports, videoHalfReports, videoThreeQuarterReports,
							videoFinishReports, videoErrorReports, videoCachedErrorReports);
					result = videoAd;
				}
			} else {
				result = new NativeAd(url, imageUrl, clickReports, displayReports, title, content,
						installReports, downloadingReports, downloadedReports, launchReports, scheme,
						schemeReports, imageList, isJsonAd, iconUrl, adPkg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Always returns a new, non-null list, which is empty for a null or empty array. Entries whose
	 * string form is empty are skipped, so ["a", "", "b"] becomes ["a", "b"]. Non-string entries
	 * are kept in their string form, so the number 5 becomes "5".
	 */
	public static List<String> parseStringList(JSONArray array) {
		List<String> result = new ArrayList<>();
		if (array == null || array.length() <= 0) return result;

		for (int i = 0; i < array.length(); i++) {
			String string = array.optString(i);
			if (!TextUtils.isEmpty(string)) {
				result.add(string);
			}
		}
		return result;
	}
}
