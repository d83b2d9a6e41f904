package app.bean;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.telvinix.controller.PermissionActivity;

import log.Logger;

/**
 * Gestión de Información del Dispositivo.
 * 
 */
public class DeviceInfoActivity extends AppCompatActivity {

	/**
	 * ANDROID_ID en API mayor a 28, IMEI en otro caso
	 */
	private static String serialNumber;
	
	/**
	 * Modelo del dispositivo
	 */
	private static String model;
	
	/**
	 * Versión de Android del dispositivo
	 */
	private static String androidVersion;
	
	/**
	 * Sistema operativo del dispositivo
	 */
	private static String os = "Android";
	
	/**
	 * Nombre de la APK
	 */	
	private static String appName = "";
	
	/**
	 * Versión del JAR
	 */
	private static String jarVersion = "4.5.3";
	
	/**
	 * Marca del dispositivo
	 */
	private static String tradeMark ;
	
	/**
	 * Actividad recibida en el constructor
	 */
	private static Activity activity;
	
	/**
	 * Contexto de la APK, usado para leer el ANDROID_ID
	 */
	static Context appContext;
	
	/**
	 * Constructor
	 * @param activity contexto desde el cual se llama
	 */
	public DeviceInfoActivity(Activity activity) {
		// Each construction overwrites the static activity and context shared by all instances.
		// Static getters and reloadParams then reflect the most recently passed activity.
		DeviceInfoActivity.activity = activity;
		appContext = activity;

		// READ_PHONE_STATE is checked before loadDeviceParams runs.
		if (Logger.isEnabled())
			Logger.log("isAndroid6orUp");

		if (ContextCompat.checkSelfPermission(activity,Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED){

			Logger.log("Se piden permisos faltantes desdeBeanDispositivo");
			Intent intent= new Intent(appContext, PermissionActivity.class);
			intent.putExtra("actionPermission", "phone");
			activity.startActivity(intent);
			// Returning here skips loadDeviceParams. The static fields keep their earlier
			// values, which are null before any successful load.
			return;
		}

		loadDeviceParams();
	}

	public static String getAppName() {
		return appName;
	}

	public static String getSerialNumber() {
		return serialNumber;
	}

	public static String getJarVersion() {
		return jarVersion;
	}

	/**
	 * Funcion que recarga los parametros del dispositivo
	 */
	public static void reloadParams(){
		// This uses the activity and context from the last constructor call. Before any
		// construction they are null, and this throws NullPointerException.
		loadDeviceParams();
	}

	public static void setAppName(String appName) {
		DeviceInfoActivity.appName = appName;
	}

	private static void setModel(String model) {
		DeviceInfoActivity.model = model;
	}

	private static void setOs(String os) {
		DeviceInfoActivity.os = os;
	}

	private static void loadDeviceParams() {

		Logger.log("setParams");
		String aux_serial;//variable para serial
		String aux_model;//variable para modelo

		// API levels 29 and above read ANDROID_ID through the app context. Lower levels call
		// TelephonyManager.getDeviceId through the stored activity.
		if (Build.VERSION.SDK_INT > 28) {
			aux_serial = Settings.Secure.getString(appContext.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} else {
			aux_serial = ((TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		}

		setSerialNumber(aux_serial);

		aux_model = Build.MODEL;
		String manufacturer = Build.MANUFACTURER;

		// The manufacturer is prefixed only when the model doesn't already contain it, and the
		// check is case-sensitive. Manufacturer "Acme" with model "X1" gives "Acme X1"; model
		// "Acme X1" is kept as is.
		if (!aux_model.contains(manufacturer))
			aux_model = manufacturer + " " + aux_model;

		setModel(aux_model);

		String version="";
		version += Build.VERSION.RELEASE;

		setAndroidVersion(version);
		
		// os is reset to "Android" on every load, replacing any earlier value.
		setOs("Android");

		final PackageManager pm = activity.getApplicationContext().getPackageManager();
		ApplicationInfo ai;
		try {
			ai = pm.getApplicationInfo(activity.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
			// A missing package leaves ai null, which yields the label "(unknown)" instead of an
			// exception.
			ai = null;
		}
		final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");

		// Only a label equal, ignoring case, to the fixed name gets " Android" appended. Every
		// other label, including "(unknown)", becomes "JAR Android".
		setAppName(applicationName != null && applicationName.equalsIgnoreCase("miTPV") ? applicationName+" Android" : "JAR Android");
	}

	/**
	 * @param serialNumber - ANDROID_ID en API mayor a 28, IMEI en otro caso
	 */
	private static void setSerialNumber(String serialNumber) {
		DeviceInfoActivity.serialNumber = serialNumber;
	}

	/**
	 * @param androidVersion - Versión de Android del dispositivo
	 */
	private static void setAndroidVersion(String androidVersion) {
		DeviceInfoActivity.androidVersion = androidVersion;
	}

	/**
	 * @return model - Modelo del dispositivo
	 */
	public String getModel() {
		return model;
	}

	/**
	 * @return os - Sistema operativo del dispositivo
	 */
	public String getOs() {
		return os;
	}

	/**
	 * @return tradeMark - Marca del dispositivo
	 */
	public String getTradeMark() {
		return tradeMark;
	}
	
	/**
	 * @return androidVersion - Versión de Android del dispositivo
	 */
	public String getAndroidVersion() {
		return androidVersion;
	}
	
	/**
	 * @param brand - Marca del dispositivo
	 */
	public void setTradeMark(String brand) {
		// This writes a static field, so the brand is shared by all instances and shows in
		// toString.
		tradeMark = brand;
	}
	
	@Override
	public String toString() {
		return "BeanDispositivo [serial=" + serialNumber + ", modelo=" + model + ", versionAndroid=" + androidVersion +
			  ", OS=" + os + ", App=" + appName + ", versionJar=" + jarVersion + ", tradeMark=" + tradeMark  +"]";
	}
}
