/*
 * Builds the greeting line from the hour, an optional preferred name and two flags; a null or
 * blank name leaves the bare greeting.
 */
package ee.talnotor.abiline;

final class Greeting {
  static String text(int hour, String preferredName, boolean dailyGreeting, boolean english) {
    String greeting = english ? I18n.es("Hello") : "Tere";
    // Hours 5–11 give morning and 12–17 afternoon, while every other value, including 0–4 and
    // out-of-range hours, gives evening.
    if (dailyGreeting) {
      if (hour >= 5 && hour < 12) greeting = english ? I18n.es("Good morning") : "Tere hommikust";
      else if (hour >= 12 && hour < 18) greeting = english ? I18n.es("Good afternoon") : "Tere pärastlõunat";
      else greeting = english ? I18n.es("Good evening") : "Tere õhtust";
    }
    String name = preferredName == null ? "" : preferredName.trim();
    return name.isEmpty() ? greeting : greeting + " " + name;
  }
}
