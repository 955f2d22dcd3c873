/*
 * Fills the text fields of ReportKeys.constants with English UI strings. They cover login,
 * certificates, two-factor, pattern passwords, SSO, permissions, the app chooser, password change
 * and sandbox notices. A single static method assigns everything in one pass, creating the
 * permission map and message arrays as new objects each time. Several strings carry %s or %d
 * placeholders meant to be filled through String.format by the code that shows them.
 */
package com.garsadex.sandbox.common;

import java.util.HashMap;

public class StringResources {
    /**
     * Each call reassigns every field listed here. It replaces the map and arrays with new
     * objects, so entries added or slots changed since the last call are dropped.
     */
    public static void populateStrings() {
        // common
        ReportKeys.constants.account = "Account";
        ReportKeys.constants.certificate = "Certificate";
        ReportKeys.constants.username = "Username";
        ReportKeys.constants.password = "Password";
        ReportKeys.constants.verification = "Verification";
        ReportKeys.constants.logIn = "Log In";
        ReportKeys.constants.logInRecordingMode = "Log in in recording mode";
        ReportKeys.constants.rememberMe = "Remember me";
        ReportKeys.constants.autoLogin = "Auto login";
        ReportKeys.constants.pleaseWait = "Please Wait";
        ReportKeys.constants.connecting = "Connecting...";
        ReportKeys.constants.creatingVpnTunnel = "Creating VPN tunnel...";
        ReportKeys.constants.disconnecting = "Disconnecting...";
        ReportKeys.constants.failure = "Failure";
        ReportKeys.constants.unableToConnectVpn = "Unable to connect to server. Please check network connect or the VPN address. ";
        ReportKeys.constants.loginFailure = "Login Failure";
        ReportKeys.constants.errorUnknown = "Error is unknown. ";
        ReportKeys.constants.checkNetworkConnection = "Please check network connection. ";
        ReportKeys.constants.notSupported = "This is not supported. ";
        ReportKeys.constants.tryAgain = "Try Again";
        ReportKeys.constants.back = "Back";
        ReportKeys.constants.exit = "Exit";
        ReportKeys.constants.ok = "OK";
        ReportKeys.constants.cancel = "Cancel";
        ReportKeys.constants.finish = "Finish";
        ReportKeys.constants.passwordMustChange = "Password must be changed now!";
        ReportKeys.constants.loginSuccessful = "Login successful! ";
        ReportKeys.constants.logoutSuccessful = "Logout successful! ";
        // common, auth certificate
        ReportKeys.constants.usernameOrPasswordRequired = "Username or password is required.";
        ReportKeys.constants.importCertificateFailed = "Failed to import certificate, for SD card is not found. ";
        ReportKeys.constants.certificateRequired = "Certificate is required. ";
        // common, import certificate
        ReportKeys.constants.certificateExists = "It already exists. Do you want to replace the existing one? ";
        ReportKeys.constants.certificatePasswordInvalid = "Certificate password is invalid. ";
        ReportKeys.constants.certificatePasswordRequired = "Certificate password is required. ";
        // common, select certificate
        ReportKeys.constants.selectCertificate = "Select Certificate";
        ReportKeys.constants.importAction = "Import";
        ReportKeys.constants.finishCert = "Finish";
        ReportKeys.constants.backCert = "Back";
        ReportKeys.constants.passwordCert = "Password";
        // common, select password
        ReportKeys.constants.backSecond = "Back";
        ReportKeys.constants.okSecond = "OK";
        ReportKeys.constants.cancelSecond = "Cancel";
        ReportKeys.constants.passwordSelect = "Password";
        ReportKeys.constants.selectPassword = "Please select a password.";
        ReportKeys.constants.certificateLabel = "Certificate";
        ReportKeys.constants.passwordColon = "Password: ";
        // common, verification
        ReportKeys.constants.verificationCode = "Verification";
        ReportKeys.constants.okVerification = "OK";
        ReportKeys.constants.backVerification = "Back";
        ReportKeys.constants.typePictureText = "Type the text you see in picture";
        ReportKeys.constants.change = "Change";
        ReportKeys.constants.wordRequired = "Word is required.";
        ReportKeys.constants.usernameOrPasswordInvalid = "Username or password is invalid. ";
        ReportKeys.constants.trialExpired = "Trial period for the application has expired!";
        // two factor
        ReportKeys.constants.sms = "SMS";
        ReportKeys.constants.otpSentType = "OTP was sent to %s. Type: ";
        ReportKeys.constants.sendAgain = "Send Again";
        ReportKeys.constants.backOtp = "Back";
        ReportKeys.constants.okOtp = "OK";
        ReportKeys.constants.error = "Error";
        ReportKeys.constants.otpRequired = "OTP is required. ";
        ReportKeys.constants.sendingRequest = "Sending request...";
        ReportKeys.constants.otpSent = "OTP was sent to %s";
        ReportKeys.constants.primaryAuthNotPerformed = "Primary authentication is not performed yet. Please log in again. ";
        ReportKeys.constants.errorSendingOtpAgain = "Error sending OTP again";
        // The two brute-force messages differ only in whether the account or the IP address is
        // reported as locked.
        ReportKeys.constants.bruteForceAccountLocked = "You are trying brute-force login. Account is locked. ";
        ReportKeys.constants.bruteForceIpLocked = "You are trying brute-force login. IP address is locked. ";
        ReportKeys.constants.networkConnectionError = "Network connection error";
        ReportKeys.constants.previousOtpValid = "The previous OTP is still valid. ";
        ReportKeys.constants.notSuitablePublicAccount = "This is not suitable for public account. ";
        // token
        ReportKeys.constants.token = "Token";
        ReportKeys.constants.backToken = "Back";
        ReportKeys.constants.okToken = "OK";
        ReportKeys.constants.passcode = "Passcode: ";
        // token, chap
        ReportKeys.constants.chap = "CHAP";
        ReportKeys.constants.tips = "Tips: ";
        // credential
        ReportKeys.constants.credential = "Credential";
        ReportKeys.constants.passwordCredential = "Password";
        ReportKeys.constants.patternPassword = "Pattern Password";
        // pattern
        ReportKeys.constants.drawPattern = "Draw Pattern";
        ReportKeys.constants.leaveScreenAfterDrawing = "Leave the screen when you finish drawing";
        ReportKeys.constants.atLeastFourDots = "At least 4 dots must be connected.";
        ReportKeys.constants.patternSaved = "The pattern is saved. ";
        ReportKeys.constants.reset = "Reset";
        ReportKeys.constants.patternMustMatch = "It must be the same with the pattern you drawn just now.";
        // forget and verify pattern password
        ReportKeys.constants.drawPatternAgain = "Draw pattern again";
        // passwordIncorrectAttempts takes the remaining count through %s, so any argument type
        // formats. For example, String.format with 3 yields "Password is incorrect. 3 attempts
        // remaining".
        ReportKeys.constants.passwordIncorrectAttempts = "Password is incorrect. %s attempts remaining";
        ReportKeys.constants.forgetPassword = "Forget password";
        ReportKeys.constants.logoutChangeUser = "Logout/Change user";
        // set pattern password
        ReportKeys.constants.patternPasswordSaved = "The pattern password is saved. ";
        ReportKeys.constants.forgetPasswordLink = "Forget password";
        ReportKeys.constants.patternForgottenRelogin = "If pattern password is forgotten, re-login is required.";
        // reinit pattern password
        ReportKeys.constants.patternPasswordCleared = "Pattern Password Cleared";
        ReportKeys.constants.loginToSetPattern = "Log in again to set pattern password. ";
        ReportKeys.constants.reLogin = "Re-Login";
        // session timeout
        ReportKeys.constants.sessionTimesOut = "Session Times Out";
        ReportKeys.constants.sessionTimedOutMessage = "Session times out. Please log in again. ";
        ReportKeys.constants.sessionExpiredReconnecting = "Session has expired. Reconnecting, please wait...";
        ReportKeys.constants.checkingNetwork = "Checking network environment...";
        // sso
        ReportKeys.constants.ssoRecording = "SSO Recording";
        ReportKeys.constants.startSsoRecording = "Start sso recording now?";
        ReportKeys.constants.yes = "Yes";
        ReportKeys.constants.no = "No";
        ReportKeys.constants.ssoConfigInitFailed = "Fail to initialize SSO config, unable to start recording mode";
        // sso, verification
        ReportKeys.constants.verificationCodeRequired = "Verification code is required";
        ReportKeys.constants.okSso = "OK";
        ReportKeys.constants.exitSso = "Exit";
        ReportKeys.constants.sso = "SSO";
        ReportKeys.constants.submittingVerificationCode = "Submiting verification code...";
        // String.format runs here once per call. The stored text is already "Verification code
        // should contain 4 digits, please enter a valid one!" and has no placeholder left for
        // later formatting.
        ReportKeys.constants.verificationCodeDigits = String.format("Verification code should contain %d digits, please enter a valid one!",4);
        // unableToConnectServer, unableToConnectServerAgain and unableToConnectServerThird hold
        // identical text under three names.
        ReportKeys.constants.unableToConnectServer = "Unable to connect to server!";
        ReportKeys.constants.verificationFailure = "Verification Failure";
        ReportKeys.constants.ssoTitle = "SSO";
        ReportKeys.constants.unableToConnectRetry = "Unable to connect to server, do you want to try again?";
        ReportKeys.constants.tryAgainSso = "Try Again";
        ReportKeys.constants.ssoLabel = "SSO";
        ReportKeys.constants.retrying = "Retrying...";
        ReportKeys.constants.unableToConnectServerAgain = "Unable to connect to server!";
        ReportKeys.constants.verificationSuccess = "Verification Success.";
        ReportKeys.constants.verificationCodeError = "Verification Code Error.";
        ReportKeys.constants.unableToConnectStartRecording = "Unable to connect to server, please start recording.";
        ReportKeys.constants.recordingTimedOut = "Recording timed out! Please restart recording!";
        ReportKeys.constants.unknownError = "Unknown Error.";
        ReportKeys.constants.unableToConnectServerThird = "Unable to connect to server!";
        ReportKeys.constants.submit = "Submit";
        ReportKeys.constants.randcode = "Randcode";
        // permissions
        ReportKeys.constants.requirePermission = "Require Permission";
        ReportKeys.constants.permissionsNeeded = "%s need following permissions:";
        ReportKeys.constants.request = "Request";
        ReportKeys.constants.requestPermissionsFailed = "Request permissions failed, can not start application，please launch permissions page to grant them";
        ReportKeys.constants.launch = "Launch";
        ReportKeys.constants.hardwareIdPermissions = "Hardware Id Authentication need following permissions:";
        // permissions desc
        ReportKeys.constants.permissionDescriptions = new HashMap<>();
        ReportKeys.constants.permissionDescriptions.put("android.permission.WRITE_EXTERNAL_STORAGE","Access External Storage");
        ReportKeys.constants.permissionDescriptions.put("android.permission.READ_PHONE_STATE","Read Device Identifier");

        // authorization check results
        ReportKeys.constants.authCheckFailed="you authorization check failed, you account will be force lagout";
        ReportKeys.constants.authFrozen="you authorization is freize, you account will be force lagout";
        ReportKeys.constants.authResultUnknown="you authorization check result unkonw, you account will be force lagout";
        ReportKeys.constants.authParamError="you authorization check para error, you account will be force lagout";
        ReportKeys.constants.authHigherRank="you connect device need more high authorization rank,  you account will be force lagout";
        ReportKeys.constants.authResultIllegal="you authorization check reslut is illegal, you account will be force lagout";
        ReportKeys.constants.deviceNotAuthorized="you device is not authorizationed, you account will be force lagout";
        ReportKeys.constants.authRandomError="you authorization check random error, you account will be force lagout";
        ReportKeys.constants.authNetError="author check net error，but server can connect, you account will be force lagout";
        ReportKeys.constants.errorContactAdmin="An error occurred, please contact administrator. Exiting...";

        // app chooser
        ReportKeys.constants.completeActionUsing = "Complete action using";
        ReportKeys.constants.completeActionUsingApp = "Complete action using %s";
        ReportKeys.constants.openWith = "Open with";
        ReportKeys.constants.openWithApp = "Open with %s";
        ReportKeys.constants.editWith = "Edit with";
        ReportKeys.constants.editWithApp = "Edit with %s";
        ReportKeys.constants.shareWith = "Share with";
        ReportKeys.constants.shareWithApp = "Share with %s";
        ReportKeys.constants.noAppsCanPerform = "No apps can perform this action.";
        ReportKeys.constants.chooseAction = "Choose an action";
        ReportKeys.constants.justOnce = "Just once";
        ReportKeys.constants.always = "Always";
        ReportKeys.constants.useDifferentApp = "Use a different app";
        ReportKeys.constants.disallowShare = "Disallow share to secure application ";
        ReportKeys.constants.chooseApplication = "Choose an application";

        // aWork tips
        ReportKeys.constants.aworkLoggedOut = "aWork Loggedout";
        ReportKeys.constants.aworkLoggedOutLaunch = "aWork loggedout, please launch aWork and do authorization";
        ReportKeys.constants.launchAwork = "Launch aWork";
        ReportKeys.constants.cannotLaunchAwork = "Cannot launch aWork, please check whether aWork installed correcttly";

        //AccountLock
        ReportKeys.constants.tooManyAttempts = "Too many attempts. Try again after %d minutes.";
        ReportKeys.constants.accountLockedAttempts = "Account locked due to too many attempts. Click \"Forgot pattern password\" to set it again or try after %d minutes";

        //Work Area
        ReportKeys.constants.errorTitle = "Error";
        ReportKeys.constants.notAllowPersonalArea = "NOT allow use secure application int personal area.";
        ReportKeys.constants.enterWorkArea = "Enter work area";
        ReportKeys.constants.pleaseEnterPattern = "Please enter pattern";

        // change password
        ReportKeys.constants.changePassword = "Change Password";
        ReportKeys.constants.newPassword = "New Password";
        ReportKeys.constants.confirmNewPassword = "Confrim New Password";
        ReportKeys.constants.okPassword = "OK";// OK

        ReportKeys.constants.modifyingPassword = "Modifying Password...";

        ReportKeys.constants.modifyPasswordError = "Modify password request error";
        ReportKeys.constants.passwordNotComply = "The password does not comply with the following password security options: ";
        // Messages are picked by position, so inserting or reordering entries shifts every later
        // index. There are 15 entries: index 0 is the success text and index 14 the
        // user-description permission text.
        ReportKeys.constants.modifyPasswordMessages = new String[]{
                "Save changes successfully",
                "Session timed out",
                "You have not passed SMS authentication and cannot modify mobile number",
                "Failed to obtain user information",
                "The current password is invalid. Please enter again",
                "Failed to modify user information, likely because server is busy",
                "You have not passed local password based authentication and cannot modify password",
                "Password is too short",
                "Password must not contain username",
                "Password must contain digit",
                "Password must contain letter",
                "Password must contain special character",
                "New password must be different from the current password",
                "You have no permission to modify password. Please contact the admin",
                "You have no permission to modify user description. Please contact the admin",
        };
        // Also positional, with 10 entries indexed 0 to 9; the entries at indices 2 and 5 are
        // empty strings.
        ReportKeys.constants.passwordPolicyMessages = new String[]{
                "Password_length_illegal",
                "Password has expired",
                "",
                "Password must not contain username",
                "Initial password must be changed on first login",
                "",
                "Password must contain digit",
                "Password must contain letter",
                "Password must contain special character",
                "New password must be different from the current password",
        };
        ReportKeys.constants.newPasswordsMismatch = "Two new passwords not match each other";
        ReportKeys.constants.passwordMinLength = "The length of password cannot be less than";
        ReportKeys.constants.passwordNeedComply = "The password need comply with the following password security options:";

        // Texts reporting that a named optional component is not installed, followed by
        // configuration loading and initialization failure texts.
        ReportKeys.constants.safeComponentNotInstalled = "Safe Component not installed yet, this feature is disabled";
        ReportKeys.constants.safeMediaNotInstalled = "Safe Media kit not installed yet, this feature is disabled";
        ReportKeys.constants.safeDownloadNotInstalled = "Safe Download Manager not installed yet, this feature is disabled";
        ReportKeys.constants.loadingConfiguration = "Loading Configuration...";
        ReportKeys.constants.initializationFailed = "Initialization Failed";

        // permission confirm
        ReportKeys.constants.confirmStoragePermission = "Please confirm whether this app can access external storage";
        ReportKeys.constants.confirmPermissions = "Confirm Permissions";

        // recording mode
        ReportKeys.constants.cannotLaunchRecording = "This application cannot be launched in recording mode currently.";
        ReportKeys.constants.notice = "Notice";
        // pleaseInstallFirst takes one %s for the name of what must be installed.
        ReportKeys.constants.pleaseInstallFirst = "Please install %s first";
        // The three literals are joined at compile time into one constant. Its \n breaks give a
        // heading line and two numbered causes.
        ReportKeys.constants.possibleCauses = "Possible Causes and Solution:\n"
                + "1. It has not been published to App Store. Please contact network administrator.\n"
                + "2. App signature is different from that in App Store. Please reinstall it from App Store.";

        // Notices for secure-container behavior: a blocked paste, an unavailable HTML5 app, and a
        // file copied into the container.
        ReportKeys.constants.contentsCannotPaste = "The contents cannot be pasted because they come from secure app.";
        ReportKeys.constants.html5AppUnavailable = "This HTML5 app is not available.";
        ReportKeys.constants.securityCopied = "For the sake of security, the file has been copied to and opened in secure container.";
    }
}
