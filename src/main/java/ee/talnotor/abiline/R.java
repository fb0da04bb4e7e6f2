package ee.talnotor.abiline;

public final class R {
    private R() {}

    public static final class style {
        private style() {}
        public static int AssistantDark = 0x7f0a0000;
        public static int AssistantLight = 0x7f0a0001;
    }

    public static final class drawable {
        private drawable() {}
        public static int assistant_icon = 0x7f040000;
    }

    public static final class xml {
        private xml() {}
        public static int data_extraction_rules = 0x7f0c0000;
    }
}
