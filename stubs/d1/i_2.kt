// Stand-in: AdMob's AdView under its short name.
package d1

typealias i_2 = com.google.android.gms.ads.AdView
