/*
 * Adds a sign-in panel on top of BaseGamesActivity: the sign-in callbacks switch the binding's
 * buttons between a signed-in and a signed-out layout, and showProgress drives a green
 * indeterminate spinner. Subclasses must assign binding before any callback or progress call,
 * since all of them read it. It also exposes fixed store strings and a refresh hook for
 * subclasses.
 */
package app.games

import android.content.res.ColorStateList
import android.view.View

import androidx.core.content.ContextCompat

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.talrevo.quiz.R

import databinding.PlayGamesBinding

/**
 * PlayStoreActivity extends BaseGamesActivity and adds functionality specific to Google Play Store integration.
 */
abstract class PlayStoreActivity : BaseGamesActivity() {

    private val storeUrl: String = "https://play.google.com/store/apps/details?id="
    private val storePackage: String = "com.android.vending"
    private val storeUrlWithId: String = storeUrl
    private val storeNotFoundMessage: String =
        "Google Play Store not found!"

    lateinit var binding: PlayGamesBinding

    /**
     * true shows the achievements, leaderboards and sign-out buttons and hides sign-in, while
     * false shows only sign-in; the spinner is hidden first either way.
     */
    private fun setLoadingState(loading: Boolean) {
        showProgress(false)
        if (loading) {
            binding.achievementsButton.visibility = View.VISIBLE
            binding.signInButton.visibility = View.INVISIBLE
            binding.leaderboardsButton.visibility = View.VISIBLE
            binding.signOutButton.visibility = View.VISIBLE
        } else {
            binding.achievementsButton.visibility = View.GONE
            binding.signInButton.visibility = View.VISIBLE
            binding.leaderboardsButton.visibility = View.GONE
            binding.signOutButton.visibility = View.GONE
        }
    }

    override fun onSignedIn(signInAccount: GoogleSignInAccount) {
        super.onSignedIn(signInAccount)
        setLoadingState(true)
    }

    override fun onSignInFailed() {
        super.onSignInFailed()
        setLoadingState(false)
    }

    /**
     * Hiding the spinner does not bring the sign-in button back; setLoadingState restores it.
     */
    override fun showProgress(show: Boolean) {
        if (show) {
            binding.signInProgress.indeterminateTintList =
                ColorStateList.valueOf(
                    ContextCompat.getColor(
                        this,
                        R.color.googlePlayGreen
                    )
                )
            binding.signInButton.visibility = View.INVISIBLE
            binding.signInProgress.visibility = View.VISIBLE
        } else {
            binding.signInProgress.visibility = View.GONE
        }
    }

    /**
     * Delegates to onStateRefreshed, whose body here is empty.
     */
    fun refreshState() {
        onStateRefreshed()
    }

    open fun onStateRefreshed() {
        // should be overridden in subclasses
    }

    fun getStoreUrlWithId(): String {
        return storeUrlWithId
    }

    fun getStoreUrl(): String {
        return storeUrl
    }

    fun getStoreNotFoundMessage(): String = storeNotFoundMessage

    fun getStorePackage(): String {
        return storePackage
    }
}
