/*
 * Converts values from fixed base units (centimetres for height, metres for distance, metres per
 * second, Celsius, hectopascals) into other units and formats them as text with a localised unit
 * label from getName. The low-level toX methods only scale a number, the toXStr methods format it
 * with formatFloat and append the label, and the x2Str, x2Value and x2Unit methods read the user's
 * chosen unit from Params and dispatch to those, returning an empty string for settings they do
 * not handle. The DMS and DDM methods turn decimal-degree coordinates into degree, minute and
 * second text with hemisphere letters.
 */
package com.lorlavo.w5.lib;

import android.content.Context;
import android.content.res.Resources;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;

public class Units {
	public static final String TAG = "Units";
	
	public enum TYPES {
		DIST_M(0), DIST_MM(1), DIST_CM(2), DIST_KM(3), DIST_MILE(4), DIST_NMI(5), DIST_INCH(6), DIST_FOOT(7), DIST_YARD(8),
		SPEED_MS(9), SPEED_KPH(10), SPEED_MPH(11), SPEED_KN(12),
		TEMP_C(13), TEMP_F(14), TEMP_K(15),
		PRESS_HPA(16), PRESS_MMHG(17), PRESS_INHG(18), PRESS_BAR(19), PRESS_PSI(20),
		WEIGHT_KG(21), WEIGHT_LB(22),
		HEIGHT_CM(23), HEIGHT_INCH(24), HEIGHT_FOOT(25);
		/**
		 * Fixed integer codes 0 to 25 in declaration order, stored per constant rather than taken
		 * from ordinal().
		 */
		final int intValue;
		TYPES(int i) { intValue = i; }
		};
 
	//--------------------------------------------------------------------------------------------//
		
	public static String getName(Units.TYPES unitType) {
		// All 26 TYPES constants have their own case, so neither this initial empty string nor the
		// default branch is reached for any of them.
		String result = "";
		Context context = App.getContext();
		Resources resources = context.getResources();
		switch (unitType) {
			case DIST_M:       result = Utils.getResStr(context,resources, R.string.units_dist_m); break;
			case DIST_MM:      result = Utils.getResStr(context,resources, R.string.units_dist_mm); break;
			case DIST_CM:      result = Utils.getResStr(context,resources, R.string.units_dist_cm); break;
			case DIST_KM:      result = Utils.getResStr(context,resources, R.string.units_dist_km); break;
			case DIST_MILE:    result = Utils.getResStr(context,resources, R.string.units_dist_mile); break;
			case DIST_NMI:     result = Utils.getResStr(context,resources, R.string.units_dist_nmi); break;
			case DIST_FOOT:    result = Utils.getResStr(context,resources, R.string.units_dist_foot); break;
			case DIST_INCH:    result = Utils.getResStr(context,resources, R.string.units_dist_inch); break;
			case DIST_YARD:    result = Utils.getResStr(context,resources, R.string.units_dist_yard); break;
			case SPEED_MS:     result = Utils.getResStr(context,resources, R.string.units_speed_ms); break;
			case SPEED_KPH:    result = Utils.getResStr(context,resources, R.string.units_speed_kph); break;
			case SPEED_MPH:    result = Utils.getResStr(context,resources, R.string.units_speed_mph); break;
			case SPEED_KN:     result = Utils.getResStr(context,resources, R.string.units_speed_kn); break;
			case TEMP_C:       result = Utils.getResStr(context,resources, R.string.units_temp_c); break;
			case TEMP_F:       result = Utils.getResStr(context,resources, R.string.units_temp_f); break;
			case TEMP_K:       result = Utils.getResStr(context,resources, R.string.units_temp_k); break;
			case PRESS_HPA:    result = Utils.getResStr(context,resources, R.string.units_press_hpa); break;
			case PRESS_MMHG:   result = Utils.getResStr(context,resources, R.string.units_press_mmhg); break;
			case PRESS_INHG:   result = Utils.getResStr(context,resources, R.string.units_press_inhg); break;
			case PRESS_BAR:	   result = Utils.getResStr(context,resources, R.string.units_press_bar); break;
			case PRESS_PSI:    result = Utils.getResStr(context,resources, R.string.units_press_psi); break;
			case WEIGHT_KG:    result = Utils.getResStr(context,resources, R.string.units_weight_kg); break;
			case WEIGHT_LB:    result = Utils.getResStr(context,resources, R.string.units_weight_lb); break;
			case HEIGHT_CM:    result = Utils.getResStr(context,resources, R.string.units_height_cm); break;
			case HEIGHT_INCH:  result = Utils.getResStr(context,resources, R.string.units_height_inch); break;
			case HEIGHT_FOOT:  result = Utils.getResStr(context,resources, R.string.units_height_foot); break;
			default:           result = ""; break;
		}
		return result;
	}

	//--------------------------------------------------------------------------------------------//

	public static int roundEven(double number) {
		// Halves, rounds to a whole number with ties toward positive infinity, then doubles,
		// giving the nearest even integer: 5 gives 2.5, 3, 6 and 4.9 gives 2.45, 2, 4.
		return (int) (Math.round(number / 2) * 2);
	}

	public static float roundFloat(float value, int precision) {
		// Scales by 10 to the power precision, rounds to an integer and scales back: 1.2345f at
		// precision 2 gives 123.45, then 123, then 1.23.
		double scale = Math.pow(10, precision);
		return (float) Math.round((float) (value*scale)) / (float) scale;
	}
    
	public static int strToInt(String value, int defVal) {
		int val = defVal;
		// Any parse failure, including null or out-of-range text, is logged and leaves defVal, so
		// strToInt("12a", 5) returns 5.
		try {
			val = Integer.parseInt(value);
		} catch (Exception e) {
			Utils.LogE(TAG,"strToInt() error = "+e.getMessage());
		}
		return val;
	}

	// Float to str with decimal
	public static String formatFloat(float x, int decimal) {
		// String.format uses the default locale, which may write a comma as the decimal separator;
		// the replace forces a dot, so formatFloat(3.14159f, 2) gives "3.14". A decimal of 0
		// builds "%.0f" and prints no point.
		return String.format("%." + decimal + "f", x).replace(",", ".");
	}
	
	
	//--------------------------------------------------------------------------------------------//
	
	public static float toHeightCm(float h) {
		// Height is held in centimetres, so this conversion returns its input unchanged.
		float result = h;
		return result;
	}
	
	public static float toHeightInch2Cm(float h) {
		// Opposite direction to the others: takes inches and returns centimetres, so 70 becomes
		// 177.8.
		float result = h * 2.54f;
		return result;
	}
	
	public static float toHeightInch(float h) {
		// Centimetres to inches: 180 gives about 70.87.
		float result = h * 0.39370078f;
		return result;
	}
	
	public static float toHeightFoot(float h) {
		// Centimetres to decimal feet: 180 gives about 5.91.
		float result = h * 0.0328084f;
		return result;
	}
	
	public static String toHeightCmStr(float h, int decimal) {
		return formatFloat(toHeightCm(h), decimal) + " " + getName(Units.TYPES.HEIGHT_CM);
	}

	public static String toHeightFootStr(float h, int decimal) {
		return formatFloat(toHeightFoot(h), decimal) + " " + getName(Units.TYPES.HEIGHT_FOOT);
	}
	
	public static String toHeightImperialStr(float h, int decimal) {
		// Expects inches, not centimetres. The cast truncates before dividing, and the remainder
		// is rounded to whole inches: 70.9 gives 70 / 12 = 5 feet and round(10.9) = 11 inches,
		// printed as "11.0" when decimal is 1.
		int foot = (int)h / 12;
		int inch = Math.round(h - (foot*12));
		return foot + " " + getName(Units.TYPES.HEIGHT_FOOT) + " " + formatFloat(inch, decimal) + " " + getName(Units.TYPES.HEIGHT_INCH);
	}
	
	//--------------------------------------------------------------------------------------------//

	public static float toDistM(float m) {
		float result = m;
		return result;
	}
	
	public static float toDistMm(float m) {
		float result = m * 1000.f;
		return result;
	}
	
	public static float toDistKm(float m) {
		float result = m / 1000.f;
		return result;
	}

	public static float toDistCm2Km(float cm) {
		// Takes centimetres rather than metres: 150000 cm gives 1.5 km.
		float result = cm / 100000.f;
		return result;
	}
	
	public static float toDistMile(float m) {
		float result = m / 1609.344f;
		return result;
	}

	public static float toDistInch2Mile(float inch) {
		// Takes inches; 63360 inches make one mile, so 126720 gives 2.
		float result = inch / 63360.0f;
		return result;
	}
	
	public static float toDistNmi(float m) {
		float result = m / 1852.0f;
		return result;
	}

	public static float toDistInch(float m) {
		float result = m * 39.37008f;
		return result;
	}
	
	public static float toDistFoot(float m) {
		float result = m * 3.28084f;
		return result;
	}

	public static float toDistYard(float m) {
		float result = m * 1.09361f;
		return result;
	}

	// Distance from step count and step length
	public static float step2Dist(int s, float sl) {
		// Scales the step length by the fixed factor 0.4140 and multiplies by the count, with no
		// further unit conversion: 1000 steps with sl 170 gives 70380.
		return s*(sl*0.4140f);
	}
 
	public static String toDistMStr(float m, int decimal) {
		return formatFloat(toDistM(m), decimal) + " " + getName(TYPES.DIST_M);
	}

	public static String toDistMmStr(float m, int decimal) {
		return formatFloat(toDistMm(m), decimal) + " " + getName(TYPES.DIST_MM);
	}
	
	public static String toDistKmStr(float m, int decimal) {
		return formatFloat(toDistKm(m), decimal) + " " + getName(TYPES.DIST_KM);
	}

	/**
	 * Value and label come from separate methods so they can be shown apart; toDistCm2KmStr joins
	 * them with a space.
	 */
	public static String toDistCm2KmValue(float cm, int decimal) {
		return formatFloat(toDistCm2Km(cm), decimal);
	}

	public static String toDistCm2KmUnit() {
		return getName(TYPES.DIST_KM);
	}

	public static String toDistCm2KmStr(float cm, int decimal) {
		return toDistCm2KmValue(cm, decimal) + " " + toDistCm2KmUnit();
	}

	public static String toDistNmiStr(float m, int decimal) {
		return formatFloat(toDistNmi(m), decimal) + " " + getName(TYPES.DIST_NMI);
	}

	public static String toDistMileStr(float m, int decimal) {
		return formatFloat(toDistMile(m), decimal) + " " + getName(TYPES.DIST_MILE);
	}

	public static String toDistInch2MileValue(float inch, int decimal) {
		return formatFloat(toDistInch2Mile(inch), decimal);
	}

	public static String toDistInch2MileUnit() {
	    return getName(TYPES.DIST_MILE);
	}

	public static String toDistInch2MileStr(float inch, int decimal) {
		return toDistInch2MileValue(inch, decimal) + " " + toDistInch2MileUnit();
	}

	public static String toDistFootStr(float m, int decimal) {
		return formatFloat(toDistFoot(m), decimal) + " " + getName(TYPES.DIST_FOOT);
	}

	public static String toDistInchStr(float m, int decimal) {
		return formatFloat(toDistInch(m), decimal) + " " + getName(TYPES.DIST_INCH);
	}

	public static String toDistYardStr(float m, int decimal) {
		return formatFloat(toDistYard(m), decimal) + " " + getName(TYPES.DIST_YARD);
	}

	//--------------------------------------------------------------------------------------------//
	
	public static float toSpeedMpS(float ms) {
		float result = ms;
		return result;
	}
	
	public static float toSpeedKpH(float ms) {
		// 1 m/s is 3.6 km/h, so 10 gives 36.
		float result = ms * 3.6f;
		return result;
	}
	
	public static float toSpeedMpH(float ms) {
		float result  = ms * 2.23694f;
		return result;
	}
	
	public static float toSpeedKn(float ms) {
		float result = ms * 1.94384f;
		return result;
	}

	public static String toSpeedMpSStr(float ms, int decimal) {
		return formatFloat(toSpeedMpS(ms), decimal) + " " + getName(TYPES.SPEED_MS);
	}

	public static String toSpeedKpHStr(float ms, int decimal) {
		return formatFloat(toSpeedKpH(ms), decimal) + " " + getName(TYPES.SPEED_KPH);
	}

	public static String toSpeedMpHStr(float ms, int decimal) {
		return formatFloat(toSpeedMpH(ms), decimal) + " " + getName(TYPES.SPEED_MPH);
	}

	public static String toSpeedKnStr(float ms, int decimal) {
		return formatFloat(toSpeedKn(ms), decimal) + " " + getName(TYPES.SPEED_KN);
	}
	
	//--------------------------------------------------------------------------------------------//
	
	public static float toTempC(float t) {
		float result = t;
		return result;
	}
	
	public static float toTempF(float t) {
		// 25 gives 25 * 1.8 + 32 = 77.
		float result = (t * 1.8f) + 32.0f;
		return result;
	}
	
	public static float toTempK(float t) {
		float result = t + 273.15f;
		return result;
	}
	
	public static String toTempCStr(float t, int decimal) {
		// Unlike the other unit strings, temperature labels follow the number with no space
		// between them.
		return formatFloat(toTempC(t), decimal) + getName(TYPES.TEMP_C);
	}

	public static String toTempFStr(float t, int decimal) {
		return formatFloat(toTempF(t), decimal) + getName(TYPES.TEMP_F);
	}

	public static String toTempKStr(float t, int decimal) {
		return formatFloat(toTempK(t), decimal) + getName(TYPES.TEMP_K);
	}

	//--------------------------------------------------------------------------------------------//
	
	public static float toPressHPA(float p) {
		float result = p;
		return result;
	}

	public static float toPressBar(float p) {
		// 1000 hPa make one bar, so 1013 gives 1.013.
		float result = p * 1.e-3f;
		return result;
	}
	
	public static float toPressMmHG(float p) {
		// One mmHg is 1.33322 hPa, so 1013 gives about 759.8.
		float result = p / 1.33322f;
		return result;
	}
	
	public static float toPressInHG(float p) {
		// 1013 hPa gives about 29.91 inHg.
		float result = p * 0.02953f;
		return result;
	}
	
	public static float toPressPsi(float p) {
		// 1013 hPa gives about 14.69 psi.
		float result = p * 0.014503774f;
		return result;
	}
	
	public static String toPressHPAStr(float p, int decimal) {
		return formatFloat(toPressHPA(p), decimal) + " " + getName(TYPES.PRESS_HPA);
	}

	public static String toPressMmHGStr(float p, int decimal) {
		return formatFloat(toPressMmHG(p), decimal) + " " + getName(TYPES.PRESS_MMHG);
	}

	public static String toPressInHGStr(float p, int decimal) {
		return formatFloat(toPressInHG(p), decimal) + " " + getName(TYPES.PRESS_INHG);
	}
	
	public static String toPressBarStr(float p, int decimal) {
		return formatFloat(toPressBar(p), decimal) + " " + getName(TYPES.PRESS_BAR);
	}

	public static String toPressPsiStr(float p, int decimal) {
		return formatFloat(toPressPsi(p), decimal) + " " + getName(TYPES.PRESS_PSI);
	}

	//--------------------------------------------------------------------------------------------//
	
	public static String toPercentStr(float p, int decimal) {
		// Takes a fraction: 0.256 with decimal 1 gives "25.6%".
		return formatFloat(p*100.0f, decimal) + "%";
	}
	
	//--------------------------------------------------------------------------------------------//

	public static String height2Str(float h) {
		// Height input is in centimetres; the inch setting converts it to inches for
		// toHeightImperialStr. Unknown settings give "".
		String result = "";
		// Reads the setting field directly, while the other dispatchers call get() on theirs.
		switch (Params.unitHeight) {
			case HEIGHT_CM:   result = toHeightCmStr(h, 0); break;
			case HEIGHT_INCH: result = toHeightImperialStr(toHeightInch(h), 1); break;
			// The foot setting shows decimal feet, while the inch setting splits the height into
			// whole feet and inches.
			case HEIGHT_FOOT: result = toHeightFootStr(h, 1); break;
			default: break;
		}
		return result;
	}

	//--------------------------------------------------------------------------------------------//
	
	public static String dist2Str(float h, int decimal) {
		String result = "";
		// Input is in metres. Only kilometres, miles and nautical miles are handled; any other
		// distance setting, metres included, returns an empty string.
		switch (Params.unitDist.get()) {
			case DIST_KM:   result = toDistKmStr(h, decimal); break;
			case DIST_MILE: result = toDistMileStr(h, decimal); break;
			case DIST_NMI:  result = toDistNmiStr(h, decimal); break;
			default: break;
		}
		return result;
	}
	
	public static String dist2Value(float h, int decimal) {
		String result = "";
		switch (Params.unitDist.get()) {
			case DIST_KM:   result = formatFloat(toDistKm(h), decimal); break;
			case DIST_MILE: result = formatFloat(toDistMile(h), decimal); break;
			case DIST_NMI:  result = formatFloat(toDistNmi(h), decimal); break;
			default: break;
		}
		return result;
	}

	public static String dist2Unit() {
		// Returns a label for any setting, including ones for which dist2Str and dist2Value return
		// an empty string.
		return getName(Params.unitDist.get());
	}

	//--------------------------------------------------------------------------------------------//
	
	public static String temp2Str(float t, int decimal) {
		String result = "";
		switch (Params.unitTemp.get()) {
			case TEMP_C: result = toTempCStr(t, decimal); break;
			case TEMP_F: result = toTempFStr(t, decimal); break;
			case TEMP_K: result = toTempKStr(t, decimal); break;
			default: break;
		}
		return result;
	}
	
	public static String temp2Str(float t) {
		// Temperatures default to whole degrees.
		return temp2Str(t, 0);
	}

	public static String temp2Value(float t, int decimal) {
		String result = "";
		switch (Params.unitTemp.get()) {
			case TEMP_C: result = formatFloat(toTempC(t), decimal); break;
			case TEMP_F: result = formatFloat(toTempF(t), decimal); break;
			case TEMP_K: result = formatFloat(toTempK(t), decimal); break;
			default: break;
		}
		return result;
	}

	public static String temp2Value(float t) {
		return temp2Value(t, 0);
	}

	public static String temp2Unit() {
		return getName(Params.unitTemp.get());
	}

	//--------------------------------------------------------------------------------------------//
	
	public static String speed2Str(float s, int decimal) {
		String result = "";
		switch (Params.unitSpeed.get()) {
			case SPEED_MS:   result = toSpeedMpSStr(s, decimal); break;
			case SPEED_KPH:  result = toSpeedKpHStr(s, decimal); break;
			case SPEED_MPH:  result = toSpeedMpHStr(s, decimal); break;
			case SPEED_KN:   result = toSpeedKnStr(s, decimal); break;
			default: break; 
		}
		return result;
	}
	
	public static String speed2Str(float s) {
		// Speeds default to one decimal place.
		return speed2Str(s, 1);
	}

	public static String wind2Str(float s, int decimal) {
		String result = "";
		switch (Params.unitSpeed.get()) {
			case SPEED_MS:   result = toSpeedMpSStr(s, decimal); break;
			case SPEED_KPH:  result = toSpeedKpHStr(s, decimal); break;
			case SPEED_MPH:  result = toSpeedMpHStr(s, decimal); break;
			case SPEED_KN:   result = toSpeedKnStr(s, decimal); break;
			default: break;
		}
		return result;
	}

	public static String wind2Str(float s) {
		String result = "";
		// Picks decimals per unit: one for m/s and knots, none for km/h and mph, so 5 m/s in km/h
		// reads "18" plus the label.
		switch (Params.unitSpeed.get()) {
			case SPEED_MS:   result = wind2Str(s, 1); break;
			case SPEED_KPH:  result = wind2Str(s, 0); break;
			case SPEED_MPH:  result = wind2Str(s, 0); break;
			case SPEED_KN:   result = wind2Str(s, 1); break;
			default: break;
		}
		return result;
	}

	public static String speed2Value(float s, int decimal) {
		String result = "";
		switch (Params.unitSpeed.get()) {
			case SPEED_MS:   result = formatFloat(toSpeedMpS(s), decimal); break;
			case SPEED_KPH:  result = formatFloat(toSpeedKpH(s), decimal); break;
			case SPEED_MPH:  result = formatFloat(toSpeedMpH(s), decimal); break;
			case SPEED_KN:   result = formatFloat(toSpeedKn(s), decimal); break;
			default: break;
		}
		return result;
	}

	public static String speed2Unit() {
		return getName(Params.unitSpeed.get());
	}

	//--------------------------------------------------------------------------------------------//

	public static String pressure2Str(float p, int decimal) {
		String result = "";
		switch (Params.unitPressure.get()) {
			case PRESS_HPA:   result = toPressHPAStr(p, decimal); break;
			case PRESS_MMHG:  result = toPressMmHGStr(p, decimal); break;
			// Inches of mercury always get one decimal and bar two, whatever decimal is passed;
			// the other units use it.
			case PRESS_INHG:  result = toPressInHGStr(p, 1); break;
			case PRESS_BAR:	  result = toPressBarStr(p, 2); break;
			case PRESS_PSI:   result = toPressPsiStr(p, decimal); break;
			default: break;
		}
		return result;
	}

	public static String pressure2Str(float p) {
		return pressure2Str(p, 0);
	}
	
	public static String pressure2Value(float p) {
		String result = "";
		// Each unit has its own fixed decimals: 0 for hPa and mmHg, 1 for inHg and psi, 2 for bar.
		// With no default, any other setting leaves the empty string.
		switch (Params.unitPressure.get()) {
			case PRESS_HPA:   result = formatFloat(toPressHPA(p), 0); break;
			case PRESS_MMHG:  result = formatFloat(toPressMmHG(p), 0); break;
			case PRESS_INHG:  result = formatFloat(toPressInHG(p), 1); break;
			case PRESS_BAR:	  result = formatFloat(toPressBar(p), 2); break; 
			case PRESS_PSI:   result = formatFloat(toPressPsi(p), 1); break;
		}
		return result;
	}
	
	public static String pressure2Unit() {
		return getName(Params.unitPressure.get());
	}

	//--------------------------------------------------------------------------------------------//

	public static String DDtoDMS(float dd, int precision, boolean is3Degrees) {
	    // Formats come from the default locale, so the seconds' decimal separator may be a comma,
	    // unlike formatFloat; the cast to DecimalFormat lets the patterns below be applied.
	    DecimalFormat degreesFormat = (DecimalFormat) NumberFormat.getNumberInstance();
	    // A three-digit pattern pads degrees with zeros, so 5 becomes "005"; LontoDMS asks for
	    // this and LattoDMS does not.
	    if (is3Degrees)
	        degreesFormat.applyPattern("000");
	    else
	        degreesFormat.applyPattern("0");
	    DecimalFormat minutesFormat = (DecimalFormat) NumberFormat.getNumberInstance();
	    minutesFormat.applyPattern("00");
	    DecimalFormat secondsFormat = (DecimalFormat) NumberFormat.getNumberInstance();
	    // Builds an optional fraction such as ".##" for precision 2; '#' digits drop trailing
	    // zeros, and precision 0 leaves just "00", whole seconds.
	    char c[];
	    c = new char[precision];
	    Arrays.fill(c, '#');
	    String p = "";
	    if (precision>0) {
	        p = new String(c);
	        p = "." + p;
	    }
	    secondsFormat.applyPattern("00" + p);
	
	    // Expects a non-negative value, which the Lat and Lon wrappers ensure by dropping the
	    // sign. For 10.0078125 the degrees are 10, the minutes floor(0.46875) = 0 and the seconds
	    // 0.46875 * 60 = 28.125, so precision 3 yields 10º00'28.125".
	    double degrees = Math.floor(dd);
	    double minutes = Math.floor((dd-degrees)*60.0);
	    double seconds = (dd-degrees)*60.0 - minutes;
	    seconds = seconds*60.0;
	
	    String result = degreesFormat.format(degrees)+"\u00BA"+minutesFormat.format(minutes)+"\'"+secondsFormat.format(seconds)+"\"";
	    return result;
	}

	public static String DDtoDDM(float dd, int precision, boolean is3Degrees) {
	    DecimalFormat degreesFormat = (DecimalFormat) NumberFormat.getNumberInstance();
	    if (is3Degrees)
	        degreesFormat.applyPattern("000");
	    else
	        degreesFormat.applyPattern("0");
	    DecimalFormat minutesFormat = (DecimalFormat) NumberFormat.getNumberInstance();
	    char c[];
	    c = new char[precision];
	    Arrays.fill(c, '#');
	    String p = "";
	    if (precision>0) {
	        p = new String(c);
	        p = "." + p;
	    }
	    minutesFormat.applyPattern("00" + p);
	    
	    double degrees = Math.floor(dd);
	    // Minutes keep their fraction here instead of being split into seconds: 10.5 with
	    // precision 2 gives 10º30'.
	    double minutes = (dd-degrees)*60.0;
	    
	    String result = degreesFormat.format(degrees)+"\u00BA"+minutesFormat.format(minutes)+"\'";
	    return result;
	}

	public static String LattoDMS(float dd, int precision) {
	    // The hemisphere is chosen before the sign is dropped, so zero counts as N.
	    String hemisphere = dd >= 0 ? "N" : "S";
	    dd = Math.abs(dd);
	    return DDtoDMS(dd,precision, false)+hemisphere;
	}

	public static String LontoDMS(float dd, int precision) {
	    // Zero counts as E, and longitude degrees are padded to three digits.
	    String hemisphere = dd >= 0 ? "E" : "W";
	    dd = Math.abs(dd);
	    return DDtoDMS(dd,precision, true)+hemisphere;
	}

	public static String LLtoDMS(float lat, float lon, int precision) {
	    return LattoDMS(lat, precision)+", "+LontoDMS(lon, precision);
	}

	public static String LattoDM(float lat, int precision) {
	    String hemisphere = lat >= 0 ? "N" : "S";
	    lat = Math.abs(lat);
	    return DDtoDDM(lat,precision, false)+hemisphere;
	}
	
	public static String LontoDM(float lon, int precision) {
	    String hemisphere = lon >= 0 ? "E" : "W";
	    lon = Math.abs(lon);
	    return DDtoDDM(lon,precision, true)+hemisphere;
	}

	public static String LLtoDM(float lat, float lon, int precision) {
	    return LattoDM(lat, precision)+", "+LontoDM(lon, precision);
	}

}
