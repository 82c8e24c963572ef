package es.zalviren.waifu2x.activities.form;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;

import es.zalviren.waifu2x.Constants;
import es.zalviren.waifu2x.R;
import es.zalviren.waifu2x.WaifuApplication;
import es.zalviren.waifu2x.activities.BaseActivity;
import es.zalviren.waifu2x.ads.AdsUtils;
import es.zalviren.waifu2x.utils.waifu2x.WaifuV1;
import es.zalviren.waifu2x.utils.waifu2x.WaifuV2;
import es.nutsoftware.utils.file.PathUtil;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Result screen: shows the converted image of WaifuApplication.sCurrentImage and saves it into
 * Downloads as PNG or JPG, named after the original image whose URI comes in the "uri" extra.
 */
public class ResultActivity extends BaseActivity {

	/**
	 * Called by the downloaders once the result is written, before the snackbar shows.
	 */
	public interface OnFileDownloadedListener {
		void onFileDownloaded(File image);
	}

	@BindView(R.id.container) FrameLayout mRootView;
	@BindView(R.id.image_result) ImageView mImageResult;
	@BindView(R.id.button_save_png) Button mButtonSavePng;
	@BindView(R.id.button_save_jpg) Button mButtonSaveJpg;

	private Uri mImageUri;

	private static Logger mLogger = LoggerFactory.getLogger(ResultActivity.class);

	private final OnFileDownloadedListener mDownloadListener =
		image -> mLogger.info("Imagen guardada en " + image.getAbsolutePath());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		ButterKnife.bind(this);
		mImageUri = getIntent().getParcelableExtra("uri");

		// V1 serves the result by hash and type, V2 as a file under IMAGE_BASE.
		String url = WaifuApplication.sCurrentVersion == 1
			? Constants.URL.V1.GET.replace("{hash}", WaifuApplication.sCurrentImage)
				.replace("{type}", "PNG")
			: Constants.URL.V2.IMAGE_BASE + WaifuApplication.sCurrentImage + ".png";
		Glide.with(this).load(url).into(mImageResult);

		if (WaifuApplication.isBuiltWithAds) {
			AdsUtils.loadInterstitial(this, Constants.ADS.INTERSTITIAL);
		}
	}

	@OnClick(R.id.button_save_png) public void onSavePngTapped() {
		save(".png");
	}

	@OnClick(R.id.button_save_jpg) public void onSaveJpgTapped() {
		save(".jpg");
	}

	/**
	 * The saved file takes the original's name without its extension. The downloaders add the
	 * format and pick a free name when one already exists.
	 */
	private void save(String format) {
		String name = new File(PathUtil.getPath(this, mImageUri)).getName();
		if (name.contains(".")) {
			name = name.substring(0, name.lastIndexOf('.'));
		}

		if (WaifuApplication.sCurrentVersion == 1) {
			WaifuV1.download(this, mImageUri, mRootView, name, format,
				WaifuApplication.sCurrentImage, mDownloadListener);
		} else {
			WaifuV2.download(this, mImageUri, mRootView, name, format,
				Constants.URL.V2.IMAGE_BASE + WaifuApplication.sCurrentImage, mDownloadListener);
		}
	}
}
