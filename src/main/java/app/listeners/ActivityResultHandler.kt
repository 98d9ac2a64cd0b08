/*
 * Handles the results of two sign-in launches for PolicyActivity: kind 0 reads a one-tap sign-in
 * credential, and any other kind reads a Google sign-in account from the result intent. When a
 * branch completes normally it calls back into the activity exactly once. That call is
 * signInWithCredential, signInWithAccount or onSignInFailed, or showLoginOptions(true) for a
 * non-OK result of the second kind.
 */
package app.listeners

import android.app.Activity
import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.tellaren.shaksapp.PolicyActivity
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.ApiException

/** Handles the sign-in activity results of [PolicyActivity], chosen by [kind]. */
class ActivityResultHandler(
    val activity: PolicyActivity,
    val kind: Int
) : ActivityResultCallback<ActivityResult> {
  override fun onActivityResult(result: ActivityResult) {
    when (kind) {
      0 -> {
        val activityResult = result as ActivityResult
        if (activityResult.resultCode == Activity.RESULT_OK) {
          // Reads the one-tap status and credential serialized into the result intent. The
          // ApiExceptions thrown there are not caught, so they reach the caller instead of
          // onSignInFailed.
          val credential = activity.oneTapClient.getSignInCredentialFromIntent(activityResult.data)
          val idToken = credential.googleIdToken
          val password = credential.password
          // An ID token is checked before a password, but both cases pass the same credential on,
          // so the order only changes the log line.
          if (idToken != null) {
            Log.d("GoogleActivity", "Got ID token.")
            activity.signInWithCredential(credential)
            return
          }
          if (password != null) {
            Log.d("GoogleActivity", "Got password.")
            activity.signInWithCredential(credential)
            return
          }
        }
        // Reached both for a non-OK result and for a credential that carries neither an ID token
        // nor a password.
        Log.d("GoogleActivity", "No ID token or password!")
        activity.onSignInFailed()
      }
      else -> {
        val activityResult = result as ActivityResult
        Log.i("GoogleActivity", "loginIntent:\t" + activityResult.resultCode + " ")
        if (activityResult.resultCode == Activity.RESULT_OK) {
          Log.i("GoogleActivity", "LoginIntent: Passed: ")
          val data = activityResult.data
          if (data != null) {
            val extras = data.extras
            if (extras != null) {
              // The extras are read only for logging; a missing or wrongly typed
              // googleSignInAccount extra throws here and is logged as a warning, and the sign-in
              // below still runs.
              try {
                val account = extras.get("googleSignInAccount") as GoogleSignInAccount
                Log.i("GoogleActivity", "googleSignInAccount: ID: " + account.id)
                Log.i("GoogleActivity", "googleSignInAccount: Name: " + account.displayName)
                Log.i("GoogleActivity", "googleSignInAccount: Email: " + account.email)
              } catch (exception: Exception) {
                Log.w("GoogleActivity", "googleSignInAccount: Have some Errors - " + exception.localizedMessage)
              }
            }
          }
          // Missing data, or no account with the status extra (or none), fails the task.
          val task = GoogleSignIn.getSignedInAccountFromIntent(activityResult.data)
          val localizedMessage: String?
          val prefix: String
          // getResult throws the task's failure as an ApiException when it is one; other failures
          // reach the second catch, and both end in the same failure call with a different log
          // prefix.
          try {
            val account = task.getResult(ApiException::class.java) as GoogleSignInAccount
            activity.signInWithAccount(account)
            return
          } catch (exception: ApiException) {
            localizedMessage = exception.localizedMessage
            prefix = "Google sign in failed: "
          } catch (exception: Exception) {
            localizedMessage = exception.localizedMessage
            prefix = "Google sign in failed ** "
          }
          Log.w("GoogleActivity", prefix + localizedMessage)
          activity.onSignInFailed()
        } else {
          // Any non-OK result code, including a cancel, shows the login options again instead of
          // reporting a sign-in failure.
          activity.showLoginOptions(true)
        }
      }
    }
  }
}
