/*
 * Supplies the help texts, an about text picked by language and the user manual.
 */
package ee.talnotor.abiline;

final class AppHelp {
    /**
     * The global Spanish flag is checked first, so Spanish wins over the english argument.
     * Otherwise english picks English, and false gives Estonian.
     */
    static String about(boolean english) {
        if (I18n.spanish) return SpanishHelp.about();
        return english
                ? "My Assistant helps you read and reply to email, view and edit your synced calendar, and manage reminders. You can use buttons, text or supported voice commands.\n\nEstonian speech uses your configured cloud service; English and Spanish use your phone's speech service. No ChatGPT account is needed. Cloud speech usage may be charged by your provider.\n\nCredentials are kept on this phone. Email is accessed through your mail provider, calendar entries through the phone's selected synced calendar. Message previews require your notification-access permission.\n\nThis version uses supported command patterns, not unrestricted AI conversation. Saving, sending and deleting require confirmation."
                : "My Assistant aitab lugeda kirju ja neile vastata, vaadata ja muuta sünkroonitud kalendrit ning hallata meeldetuletusi. Kasutada saab nuppe, teksti ja toetatud häälkäske.\n\nEestikeelne kõne kasutab seadistatud pilveteenust; inglis- ja hispaaniakeelne kõne telefoni teenust. ChatGPT kontot pole vaja. Pilveteenuse kasutus võib olla tasuline.\n\nKontode andmed ja võtmed hoitakse selles telefonis. Kirju loetakse meiliteenuse kaudu, kalender pärineb telefoni valitud sünkroonitud kalendrist. Teiste äppide sõnumite eelvaated vajavad teavitustele juurdepääsu luba.\n\nSee versioon kasutab kindlaid käsuvorme, mitte piiramatut AI-vestlust. Salvestamine, saatmine ja kustutamine vajavad kinnitust.";
    }

    static String manual(boolean english) {
        // The english argument is ignored. The manual always comes from UserManual.text(),
        // whatever language is passed.
        return UserManual.text();
    }
}
