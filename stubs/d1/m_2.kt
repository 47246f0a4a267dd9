// Stand-in for AdMob's LoadAdError.
package d1

class m_2(val code: Int, val message: String)
