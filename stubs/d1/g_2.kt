// Stand-in: AdMob's AdSize under its short name.
package d1

typealias g_2 = com.google.android.gms.ads.AdSize
