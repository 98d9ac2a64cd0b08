package com.tellaren.shaksapp

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.listeners.ActivityResultHandler
import app.listeners.CancelLoginCallback
import app.listeners.CheckChangeListener
import app.listeners.ConfirmActionListener
import app.listeners.DialogOptionClickListener
import app.listeners.EmailUpdateLogger
import app.listeners.LinkSuccessListener
import app.listeners.PendingActionListener
import app.listeners.PolicyClickListener
import app.listeners.PolicyDismissListener
import app.listeners.RetryLinkListener
import app.listeners.SignInResultListener
import app.mapping.CallbackDispatcher
import com.google.android.gms.auth.api.identity.BeginSignInRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.identity.SignInClient
import com.google.android.gms.auth.api.identity.SignInCredential
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore

/**
 * The program's first screen: the licence agreement and privacy policy (both required, one
 * optional, "agree all"), then guest or Google sign-in, the nickname, and on to [MainActivity].
 * Sign-out and an upload without a signed-in user come back here.
 */
@Suppress("UNCHECKED_CAST")
class PolicyActivity : AppCompatActivity() {
    lateinit var preferences: SharedPreferences
    lateinit var oneTapClient: SignInClient
    lateinit var signInRequest: BeginSignInRequest

    /** One Tap's sign-in UI; its result goes to [ActivityResultHandler] kind 0. */
    @JvmField
    val oneTapLauncher: ActivityResultLauncher<IntentSenderRequest> =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult(), ActivityResultHandler(this, 0))

    /** The Google sign-in screen (the fallback when One Tap fails); result to kind 1. */
    @JvmField
    val signInLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityResultHandler(this, 1))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_policy)
        preferences = getSharedPreferences("AppOptions", MODE_PRIVATE)
        oneTapClient = Identity.getSignInClient(this)
        signInRequest = BeginSignInRequest.builder()
            .setPasswordRequestOptions(BeginSignInRequest.PasswordRequestOptions.builder().setSupported(true).build())
            .setGoogleIdTokenRequestOptions(
                BeginSignInRequest.GoogleIdTokenRequestOptions.builder().setSupported(true)
                    .setServerClientId(getString(R.string.token_google)).setFilterByAuthorizedAccounts(false).build()
            )
            .setAutoSelectEnabled(true)
            .build()

        firstRequiredCheck().setOnCheckedChangeListener(CheckChangeListener(this, 0))
        secondRequiredCheck().setOnCheckedChangeListener(CheckChangeListener(this, 1))
        optionalCheck().setOnCheckedChangeListener(CheckChangeListener(this, 2))
        findViewById<View>(R.id.text_agree_all)!!.setOnClickListener(PolicyClickListener(this, 0))
        allCheck().setOnClickListener(PolicyClickListener(this, 1))
        findViewById<View>(R.id.button_anonymous)!!.setOnClickListener(PolicyClickListener(this, 2))
        findViewById<View>(R.id.sign_in_button)!!.setOnClickListener(PolicyClickListener(this, 3))
    }

    fun allCheck(): CheckBox = findViewById<CheckBox>(R.id.check_all)!!
    fun firstRequiredCheck(): CheckBox = findViewById<CheckBox>(R.id.check_agreement)!!
    fun secondRequiredCheck(): CheckBox = findViewById<CheckBox>(R.id.check_policy)!!
    fun optionalCheck(): CheckBox = findViewById<CheckBox>(R.id.check_optional)!!
    fun loginOptionsLayout(): View = findViewById<View>(R.id.layout_login_options)!!
    fun loginStateButton(): Button = findViewById<Button>(R.id.button_anonymous)!!

    /** The sheet with the sign-in buttons; ticking a box opens it (state 3, expanded). */
    fun agreementPanel(): BottomSheetBehavior<View> = BottomSheetBehavior.from(findViewById<View>(R.id.layout_login_sheet)!!)

    fun remindAgreement() {
        Toast.makeText(this, R.string.text_need_agreement, Toast.LENGTH_LONG).show()
    }

    /** Shows the sign-in buttons again (true) or the "logging in" state (false). */
    fun showLoginOptions(show: Boolean) {
        loginOptionsLayout().visibility = if (show) View.VISIBLE else View.GONE
        loginStateButton().isEnabled = show
        loginStateButton().setText(if (show) R.string.text_guest_login else R.string.text_now_login)
    }

    /** A sign-in ended without a user: the buttons come back, with a message when it failed. */
    fun setLoginState(failed: Boolean) {
        showLoginOptions(true)
        if (failed) {
            Toast.makeText(this, R.string.text_login_failed, Toast.LENGTH_LONG).show()
        }
    }

    fun onSignInFailed() {
        setLoginState(true)
    }

    /** One Tap gave a credential: link it to the guest user, or sign in with it. */
    fun signInWithCredential(credential: SignInCredential) {
        val firebaseCredential = GoogleAuthProvider.getCredential(credential.googleIdToken, null)
        val listener = SignInResultListener(this, credential) as OnCompleteListener<AuthResult>
        val user = FirebaseAuth.getInstance().currentUser
        if (user != null && user.isAnonymous) {
            user.linkWithCredential(firebaseCredential)
                .addOnSuccessListener(this, LinkSuccessListener(this, credential) as OnSuccessListener<AuthResult>)
                .addOnFailureListener(this, RetryLinkListener(firebaseCredential, this, listener, 0))
                .addOnCanceledListener(this, CancelLoginCallback(this, 0))
        } else {
            FirebaseAuth.getInstance().signInWithCredential(firebaseCredential).addOnCompleteListener(this, listener)
        }
    }

    /** The Google sign-in screen gave an account: link it to the guest user, or sign in with it. */
    fun signInWithAccount(account: GoogleSignInAccount) {
        val credential = GoogleAuthProvider.getCredential(account.idToken, null)
        val listener = PendingActionListener(this, account) as OnCompleteListener<AuthResult>
        val user = FirebaseAuth.getInstance().currentUser
        if (user != null && user.isAnonymous) {
            user.linkWithCredential(credential)
                .addOnSuccessListener(this, CallbackDispatcher(this, account) as OnSuccessListener<AuthResult>)
                .addOnFailureListener(this, RetryLinkListener(credential, this, listener, 1))
                .addOnCanceledListener(this, CancelLoginCallback(this, 2))
        } else {
            FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(this, listener)
        }
    }

    /** After a Google sign-in or link: keep the e-mail, then read the user's nickname. */
    fun onSignedIn(user: FirebaseUser?, email: String) {
        if (user == null) {
            AlertDialog.Builder(this).setTitle(R.string.text_login_failed)
                .setPositiveButton(R.string.text_login_again, DialogOptionClickListener(this))
                .setCancelable(false).show()
            return
        }
        user.updateEmail(email).addOnCompleteListener(EmailUpdateLogger.INSTANCE as OnCompleteListener<Void>)
        FirebaseFirestore.getInstance().document("user_list/" + user.uid).get()
            .addOnCompleteListener(this, SignInResultListener(this, user) as OnCompleteListener<DocumentSnapshot>)
    }

    /** Asks for a nickname; [again] shows that the last one could not be used. */
    fun requestSetUserName(nickname: String, uid: String, again: Boolean) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_nickname, null)
        val input = view.findViewById<EditText>(R.id.edit_nickname)!!
        val accent = view.findViewById<TextView>(R.id.text_nickname_accent)!!
        input.setText(nickname)
        accent.visibility = if (again) View.VISIBLE else View.GONE
        AlertDialog.Builder(this).setTitle(R.string.text_set_nickname).setView(view).setCancelable(false)
            .setPositiveButton(android.R.string.ok, ConfirmActionListener(input, accent, this, uid)).show()
    }

    /** Signed in: keeps the nickname and goes on to [MainActivity]; a new nickname is welcomed first. */
    fun finishLogin(nickname: String?, isNew: Boolean) {
        if (nickname != null) {
            preferences.edit().putString("nickname", nickname).apply()
        }
        if (isNew) {
            AlertDialog.Builder(this).setTitle(getString(R.string.text_welcome, nickname))
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(PolicyDismissListener(false, this)).show()
        } else {
            onDialogDismissed()
        }
    }

    fun onDialogDismissed() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
