/*
 * Every piece of user-facing text sits in one array and is read by index, and the inline comments
 * give those indexes. Entry 76 is joined from GameState fields when this class is first
 * initialised, so later changes to those fields do not reach it. getWrappedText replaces an entry
 * with its wrapped copy, so after that first call getText also returns the wrapped form.
 */
package unnamed;

// Game text strings in Russian
public final class Strings {
    /**
     * Callers use fixed positions, such as MainCanvas reading 5, so inserting an entry shifts
     * every later index.
     */
    private static String[] texts = new String[]
            {
                "Продолжить","Новая игра", "Настройки","Об игре","Помощь","Выход", // 0-5
                "СЧЕТ", "МЕНЮ", "очк.", "продолжить", "пропустить ход", "отмена", "заново", "выход", // 6-13
                "Вы уверены?", "Да", "Нет", //14-16
                "закончить ход", //17
                "Имя игрока", "Сложность","Звук:", "Время на ход", //18-21
                "Далее", "ваш ход", "против. думает", "вы победили", "вы проиграли", "ничья", "осталось: ", "сек.", //22-29
                "Вкл.", "Выкл.", "Просто", "Средне", "Сложно", "Одна минута", "Две минуты", "Три минуты", "Пять минут", // 30-38
                "Одиночная", "Сетевая", "Случ. слово", "Задать слово", "Назад", "Первый запуск", //39-44
                "Введите свое имя", "Введ. новое слово", "Сетевая игра", "Создать", // 45-48
                "Подключиться", "ОТМЕНА", "Ожидание", "Поиск серверов", "Наиденные игры", "Оппонент отключился", //49-54
                "Соединение с оппонентом потеряно.", "Подтверждение", // 55-56
                "Слово не обнаружено в словаре. Ожидание ответа оппонента.", //57
                "Оппонент выбрал слово\n\"", "\".\nВы подтверждаете\nего правильность?", //58-59
                "Игра не доступна.", "Ошибка bluetooth", "Отмена", "Информация", // 60-63
                "Слово уже было добавлено.", "Слово не обнаружено в словаре.", //64-65
                "Оппонент согласился.", "Оппонент не согласился.", // 66-67
                "Это демоверсия программы.\nВ демоверсии время на игру ограничено 60-90 секундами и отсутствует возможность игры по сети.\nПожалуйста, купите полную версию.", // 68
                "Серверы не обнаружены", "ОК" , "Пауза", "пауза", //69-72
                "Дополнительно", "Купить", "Еще игры",//73-75
                "Чтобы купить полную версию игры, отправьте СМС с кодом "+ GameState.activationCode //76 (a)
                +" на короткий номер "+ GameState.shortNumber+ // 76 (b)
                ".\nСтоимость услуги "+ GameState.paymentText+".", "уточняйте у оператора", // 76 (c), 77
                "Чтобы приобрести полную версию игры, будет произведена отправка СМС.\nСтоимость услуги ", // 78
                "Оппонент передумал", // 79
                "Извините, ваш телефон не поддерживает режим сетевой игры."
            };

    public static String getText(int index) { // returns text with specified index as it is
        // An index outside the table throws ArrayIndexOutOfBoundsException.
        return texts[index];
    }

    public static String getWrappedText(int index) { // returns wrapped text of field's width
        // The wrap width, screenWidth - 10, matches the width of MainCanvas's message panel. The
        // font is whichever one is current on the first call, and a later font change does not
        // rewrap.
        if (texts[index].charAt(0) != ' ') { // isn't wrapped yet (not already contains ' ' character at the beginning)
            texts[index] = Settings.wrapText(texts[index], Assets.currentFont, Assets.screenWidth - 10, true); // replace original text
        }
        return texts[index];
    }
}
