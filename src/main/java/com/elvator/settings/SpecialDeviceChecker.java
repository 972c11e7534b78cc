/*
 * Decides whether the device counts as special and caches the answer in two static flags, so the
 * work runs only once. A special build reported by CommonUtils wins outright. Otherwise the device
 * signature is tested against a list of prefixes and, failing that, Build.MODEL is compared
 * against a list of exact names.
 */
package com.elvator.settings;

import android.os.Build;

import com.elvator.common.CommonUtils;

public class SpecialDeviceChecker {
	private static boolean checked;
	private static boolean matched;

	/**
	 * Each entry is tested with startsWith on CommonUtils.getDeviceSignature(), so an entry ending
	 * in an underscore covers any signature that begins with it.
	 */
	static String[] knownModelPrefixes = new String[] {
		"GiONEE_W900_GiONEE",
		"Samsung_SM_W2015_MSM8612",
		"U W2015_U W2015_U W2015",
		"samsung_SM-W2015",
		"samsung_SM-W2015_SM-W2015",
		"GiONEE_GiONEE GN600_",
		"alps_TM1_ratech72_wet_rlk_lca",
		"samsung_GT-B5510_GT-B5510",
		"Sony Ericsson_SK17i_SK17i_1250-2205",
		"HTC_HTC A810e_htc_chacha",
		"samsung_GT-B5330_",
		"GiONEE_W800_GiONEE",
		"Philips_Philips T939_",
		"Changhong_Changhong A9800",
		"Spreadtrum_DESAY TS928",
		"alps_W9388_W9388",
		"uniscope_U W2014_U W2014",
		"GiONEE_W808_GiONEE",
		"alps_UNISTAR Q168_kpt72_wet_jb3",
		"Lenovo_LenovoA588t_LenovoA588t",
		"samsung_SCH-W789_hennessy3gduosctc",
		"NIAO_K13_Z5",
		"Tangwei_TW2015",
		"xiangmi_W518_xiangmi",
		"KJ_KONKA K77_msm8x25q_n378_k77",
		"GiONEE_W900S_W900S",
		"Uniscop_U W2015_U W2015",
		"alps_MY-2016_MY-2016",
		"alps_DM-2016_DM-2016",
		"OUKI_T77_T77",
		"GiONEE_W909_W909",
		"alps_HT-F8_full_nx35asm",
		"JKL_JKL A28_JKL A28",
		"NOAIN_NOAIN X7-C_NOAIN_X7-C",
		"N11_N11_N11",
		"alps_HT-F8_HT-F8",
		"samsung_SM-W2016_royceltectc",
		"samsung_SM-G1600_eliteltezc",
		"Coobe X909_Coobe X909_Coobe X909",
		"alps_HC15_HC15",
		"SPRD_NOAIN F2016_sp9830aef_5m_volte_cmcc",
		"ElvaTor_DM2017_msm8909",
		"ElvaTor_DM2018_msm8909",
		"samsung_SM-W2017_veyronltectc",
		"SGMSGMS_V5+_V5+",
		"samsung_SM-G1650_elitexltezc",
		"samsung_SM-W2018_kellyltezc",
		"Philips_Philips S351F_S351F_CN",
		"samsung_SM-W2019_lykanltezc",
		"DianMing_DM2019_full_k62v1_64_bsp",
		"ElvaTor_MIWANG M2s_full_k62v1_64_bsp",
		"samsung_SM-G9298_venenoltezc",
	};

	/**
	 * Compared for exact equality with Build.MODEL, and only when no signature prefix has matched.
	 */
	static String[] knownModels = new String[] {
		"U2013",
		"SCH-W2013",
		"DESAY TS928",
		"W2014",
		"M678A",
		"W601",
		"W789",
		"TM1",
		"U W2014"
	};
	
	/**
	 * 判断当前设备是否为特殊机型，结果只计算一次。
	 */
	public static boolean isSpecialDevice() {
		if (checked) {
			return matched;
		}
		// checked is set before the result is computed, so every later call returns matched
		// unchanged. When nothing matches, matched stays false.
		checked = true;
		if (CommonUtils.isSpecialBuild()) {
			matched = true;
			return true;
		}
		boolean match = false;
		for (String s : knownModelPrefixes) {
			if (CommonUtils.getDeviceSignature().startsWith(s)) {
				match = true;
				matched = true;
				break;
			}
		}
		if (!match) {
			for (String s : knownModels) {
				if (Build.MODEL.equals(s)) {
					matched = true;
					break;
				}
			}
		}
		return matched;
	}	
}
