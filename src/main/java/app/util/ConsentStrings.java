/*
 * Supplies Bulgarian-language text for the consent screens by filling fields inherited from
 * ConsentLocalization.TextResources. It holds no logic, only the values assigned in its
 * constructor.
 */
package app.util;

/**
 * Package-private and final, so only code in app.util can create it. It declares no fields of its
 * own; every string goes into a base class field.
 */
final class ConsentStrings extends ConsentLocalization.TextResources
{
  /**
   * Every assignment runs at construction, so an instance is complete as soon as it exists.
   * acceptLabel and acceptLinkLabel are given the same word here.
   */
  protected ConsentStrings()
  {
    this.dataTitle = "Данни";
    this.personalizeAdsTitle = "Персонализиране на реклами";
    this.personalizeAdsDescription = "Направете рекламите по-уместни за Вас.";
    this.deleteDataTitle = "Изтриване на Вашите данни и съдържание";
    this.deleteDataDescription = "Отстранете всички данни и съдържание от това приложение. Това ще рестартира приложението и ще изтрие всички данни.";
    this.personalizeAdsDialogTitle = "Персонализиране на рекламите?";
    this.personalizeAdsDialogMessage = "Като продължите можете да персонализирате предпочитанията за реклами.";
    this.deleteDataDialogMessage = "Сигурни ли сте? Ако продължите, всички данни и съдържание ще бъдат изтрити. Няма да можем повече да осигуряваме нашите услуги, ще трябва да приемете, за да продължите да използвате приложението.";
    this.deleteButton = "ИЗТРИВАНЕ";
    this.cancelButton = "ОТМЯНА";
    this.preparingApp = "Подготовка на приложението...";
    this.preparingTerms = "Подготовка на условията...";
    this.thanksForDownloading = "Благодарим, че изтеглихте това приложение";
    this.acceptTermsToFunction = "За да може да функционира, моля приемете следните условия и изисквания.";
    this.noIdentifyingData = "Това приложение няма да използва или да събира данни, които могат да се използват за Вашето идентифициране.";
    this.termsUpdated = "Актуализирахме нашите условия според новите изисквания на ЕС.";
    this.reviewAndAccept = "Моля, прегледате и приемете, за да продължите да използвате това приложение.";
    this.pleaseAcceptTerms = "Моля, приемете условията и изискванията, за да функционира това приложение.";
    this.tryAgain = "Опитайте отново";
    this.decline = "Отказ";
    this.continueButton = "ПРОДЪЛЖАВА";
    this.acceptLabel = "приемете";
    this.acceptLinkLabel = "приемете";
  }
}
