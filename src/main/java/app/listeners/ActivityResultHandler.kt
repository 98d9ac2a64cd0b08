package app.listeners

import android.app.Activity
import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.tellaren.shaksapp.PolicyActivity
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status

/** Handles the sign-in activity results of [PolicyActivity], chosen by [kind]. */
class ActivityResultHandler(
    val activity: PolicyActivity,
    val kind: Int
) : ActivityResultCallback<Any?> {
  override fun onActivityResult(result: Any?) {
    // Kind 0 reads the status and sign_in_credential extras. Any other kind reads the
    // googleSignInAccount extras.
    when (kind) {
      0 -> {
        val activityResult = result as ActivityResult
        // A result that is not OK skips to onSignInFailed.
        if (activityResult.resultCode == Activity.RESULT_OK) {
          val client = activity.oneTapClient
          val data = activityResult.data
          val signInClient = client as b5.e_2
          // The k4.a_2 exceptions thrown here are not caught, so they reach the caller instead of
          // onSignInFailed.
          if (data == null) {
            throw k4.a_2(Status.C)
          }
          // Reads the one-tap status and credential serialized into the result intent.
          val statusBytes = data.getByteArrayExtra("status")
          val status = (if (statusBytes == null) null else n4.e_2.a(statusBytes, Status.CREATOR)) as Status?
          if (status == null) {
            throw k4.a_2(Status.E)
          }
          // A status that fails O() is thrown with that same status.
          if (!status.O()) {
            throw k4.a_2(status)
          }
          val credentialBytes = data.getByteArrayExtra("sign_in_credential")
          val credential =
              (if (credentialBytes != null) n4.e_2.a(credentialBytes, d4.d_2.CREATOR) else null) as d4.d_2?
          if (credential == null) {
            throw k4.a_2(Status.C)
          }
          val idToken = credential.B
          val id: String = credential.v
          val password = credential.A
          // An ID token is checked before a password, and both pass the same credential on. A
          // credential with neither falls through to the failure path.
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
              try {
                // This block only logs. A failure here does not stop the sign-in handling below.
                val account = extras.get("googleSignInAccount") as GoogleSignInAccount
                Log.i("GoogleActivity", "googleSignInAccount: ID: " + account.w)
                Log.i("GoogleActivity", "googleSignInAccount: Name: " + account.z)
                Log.i("GoogleActivity", "googleSignInAccount: Email: " + account.y)
              } catch (exception: Exception) {
                Log.w("GoogleActivity", "googleSignInAccount: Have some Errors - " + exception.localizedMessage)
              }
            }
          }
          val resultData = activityResult.data
          // Missing data gives Status.C. A missing account takes the extra status, or Status.C if
          // that is absent. A present account always gets Status.A, whatever status extra was
          // sent.
          val signInResult = if (resultData == null) {
            f4.b_2(null, Status.C)
          } else {
            val statusExtra = resultData.getParcelableExtra<Status>("googleSignInStatus")
            val accountExtra = resultData.getParcelableExtra<GoogleSignInAccount>("googleSignInAccount")
            if (accountExtra == null) {
              f4.b_2(null, statusExtra ?: Status.C)
            } else {
              f4.b_2(accountExtra, Status.A)
            }
          }
          val signedInAccount = signInResult.w
          val task: r5.i_2<GoogleSignInAccount> =
              if (signInResult.v.O() && signedInAccount != null) r5.l_2.f(signedInAccount)
              else r5.l_2.e(e.c_2.f(signInResult.v))
          val localizedMessage: String?
          val prefix: String
          try {
            val account = task.s(k4.a_2::class.java) as GoogleSignInAccount
            activity.signInWithAccount(account)
            return
          } catch (exception: k4.a_2) {
            localizedMessage = exception.localizedMessage
            prefix = "Google sign in failed: "
          } catch (exception: Exception) {
            localizedMessage = exception.localizedMessage
            prefix = "Google sign in failed ** "
          }
          // Both failure kinds are logged under different prefixes and then end in onSignInFailed.
          Log.w("GoogleActivity", prefix + localizedMessage)
          activity.onSignInFailed()
        } else {
          // A result that is not OK shows the login options again instead of reporting a failure.
          activity.showLoginOptions(true)
        }
      }
    }
  }
}
