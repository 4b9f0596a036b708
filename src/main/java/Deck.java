/*
 * Builds a 52-card deck and deals the cards one at a time in shuffled order. Each card is a Vector
 * holding its suit Vector, label, scoring value and rank. The constructor loads the suit images,
 * fills the static suit and card lookup tables, creates the cards suit by suit and shuffles them.
 * After that, nextCard walks the shuffled array through a static counter. Because the tables and
 * the counter are static, building a new Deck replaces them for every instance.
 */
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class Deck {
    public Deck() {
        cardIndex = 0;
        cardsByName = new Hashtable(52);
        Image clubsIm = null;
        Image heartsIm = null;
        Image diamondsIm = null;
        Image spadesIm = null;
        // A failed load is swallowed, leaving that image and any later ones null. The cards are
        // still built, and getSuitImage then returns null.
        try {
            clubsIm = Image.createImage("/clubs.png");
            heartsIm = Image.createImage("/hearts.png");
            diamondsIm = Image.createImage("/diamonds.png");
            spadesIm = Image.createImage("/spades.png");
        } catch (java.io.IOException ioe) {
        }
        // Each suit Vector holds its name at index 0 and its image at 1, which getSuitName and
        // getSuitImage read. They are followed by three Integers that this class never reads.
        spadesSuit = new Vector(9);
        spadesSuit.addElement("spades");
        spadesSuit.addElement(spadesIm);
        spadesSuit.addElement(new Integer(76));
        spadesSuit.addElement(new Integer(76));
        spadesSuit.addElement(new Integer(10));
        clubsSuit = new Vector(9);
        clubsSuit.addElement("clubs");
        clubsSuit.addElement(clubsIm);
        clubsSuit.addElement(new Integer(76));
        clubsSuit.addElement(new Integer(76));
        clubsSuit.addElement(new Integer(0));
        diamondsSuit = new Vector(3);
        diamondsSuit.addElement("diamonds");
        diamondsSuit.addElement(diamondsIm);
        diamondsSuit.addElement(new Integer(109));
        diamondsSuit.addElement(new Integer(87));
        diamondsSuit.addElement(new Integer(0));
        heartsSuit = new Vector(3);
        heartsSuit.addElement("hearts");
        heartsSuit.addElement(heartsIm);
        heartsSuit.addElement(new Integer(109));
        heartsSuit.addElement(new Integer(87));
        heartsSuit.addElement(new Integer(10));
        suitsByName = new Hashtable(4);
        suitsByName.put("clubs", clubsSuit);
        suitsByName.put("spades", spadesSuit);
        suitsByName.put("diamonds", diamondsSuit);
        suitsByName.put("hearts", heartsSuit);

        // create the cards
        int index = 0;
        // Hashtable key order is unspecified, so the order of suits in unshuffledCards can vary.
        // Within each suit the order is 2 to 10, then J, Q, K, A.
        java.util.Enumeration en = suitsByName.keys();

        while (en.hasMoreElements()) {
            // cycle through the suits
            Object key = en.nextElement();
            String suitName = key.toString();
            Vector thisSuit = (Vector) suitsByName.get(key);

            int i = 2;
            while (i <= 10) {
                String label = i + "";
                Vector card = createCard(thisSuit, label, i, i);

                unshuffledCards[index] = card;
                // Lookup keys join the label and the suit name, for example "10hearts" or
                // "Aspades".
                cardsByName.put(label + suitName, card);
                // cycle through the number cards 2 to 10 of this suit
                i++;
                index++;
            }

            // Face cards score 10 but rank 11 to 13. The ace scores 1 with rank 1, so sortCards
            // places aces lowest.
            Vector jackCard = createCard(thisSuit, "J", 10, 11);
            unshuffledCards[index++] = jackCard;
            Vector queenCard = createCard(thisSuit, "Q", 10, 12);
            unshuffledCards[index++] = queenCard;
            Vector kingCard = createCard(thisSuit, "K", 10, 13);
            unshuffledCards[index++] = kingCard;
            Vector aceCard = createCard(thisSuit, "A", 1, 1);
            unshuffledCards[index++] = aceCard;

            cardsByName.put("J" + suitName, jackCard);
            cardsByName.put("Q" + suitName, queenCard);
            cardsByName.put("K" + suitName, kingCard);
            cardsByName.put("A" + suitName, aceCard);
        }

        shuffledCards = shuffle(unshuffledCards);
    }

    /**
     * The element order (suit, label, value, rank) fixes the indices read by getSuit, getLabel,
     * getValue and getRank.
     */
    protected final Vector createCard(Vector suit, String label, int value, int rank) {
        Vector card = new Vector(4);

        card.addElement(suit);
        card.addElement(label);
        card.addElement(new Integer(value));
        card.addElement(new Integer(rank));

        return card;
    }

    /**
     * Takes a random remaining slot for each output position and moves the last remaining card
     * into that slot, so each card is taken once. Example: with 52 left and slot 10 chosen, output
     * 0 gets card 10 and slot 10 receives card 51. The input array is overwritten and must hold 52
     * cards.
     */
    protected final Vector[] shuffle(Vector[] cardsToShuffle) {
        Vector shuffledCards[] = new Vector[52];
        int cardsLeftToShuffle = 52;

        int shuffledIndex = 0;
        while (cardsLeftToShuffle > 0) {
            // take a random card from the remaining ones and fill its slot
            // with the last remaining card
            int chosenIndex = randomIndex(cardsLeftToShuffle);
            shuffledCards[shuffledIndex] = cardsToShuffle[chosenIndex];

            cardsToShuffle[chosenIndex] =
                    cardsToShuffle[cardsLeftToShuffle - 1];

            // one less card left to create a shuffled deck from
            cardsLeftToShuffle--;

            // next position in the shuffled deck
            shuffledIndex++;
        }

        return shuffledCards;
    }

    /**
     * Insertion sort, ascending by getRank. An empty input returns an empty Vector. A card equal
     * to ones already placed goes before them.
     */
    protected final Vector sortCards(Vector cards) {
        Vector sortedCards = new Vector(cards.size());

        for (int i = 0; i < cards.size(); i++) {
            Vector thisCard = (Vector) cards.elementAt(i);
            // cycle through the source cards
            if (sortedCards.size() != 0) {
                // as long as there are already cards in the sorted cards vector
                // cycle through them to determine where to
                // add this card
                int index = 0;
                // Ends with index just past the last placed card of lower rank: ranks [2, 5, 5, 9]
                // plus a new 5 give index 1.
                for (int j = 0; j < sortedCards.size(); j++) {
                    Vector comparisonCard = (Vector) sortedCards.elementAt(j);
                    if (getRank(thisCard) > getRank(comparisonCard)) {
                        index = j + 1;
                    }
                }
                // add this card into the sorted vector
                sortedCards.insertElementAt(thisCard, index);
            } else {
                // this one is first
                sortedCards.addElement(thisCard);
            }
        }

        return sortedCards;
    }

    // scales an unsigned 32-bit random value into the range [0, bound)
    protected final int randomIndex(int bound) {
        // Example: nextInt() of −2147483648 masks to 2^31, and with bound 52 gives 2^31·52 >> 32 =
        // 26. The product fits in a long for any int bound.
        long generatedRandom = random.nextInt();

        generatedRandom = generatedRandom & 0x00FFFFFFFFL;

        return (int) (generatedRandom * bound >> 32);
    }

    /**
     * The counter is static and reset by each constructor. More than 52 calls without a new Deck
     * throw ArrayIndexOutOfBoundsException.
     */
    public final Vector nextCard() {
        return shuffledCards[cardIndex++];
    }

    /**
     * Any name other than these three returns the hearts suit. A null name throws
     * NullPointerException.
     */
    public final Vector suitByName(String suitName) {
        if (suitName.compareTo("diamonds") == 0) {
            return diamondsSuit;
        } else if (suitName.compareTo("clubs") == 0) {
            return clubsSuit;
        } else if (suitName.compareTo("spades") == 0) {
            return spadesSuit;
        } else {
            return heartsSuit;
        }
    }

    public final int getRank(Vector card) {
        return Integer.parseInt(card.elementAt(3).toString());
    }

    public final Vector getSuit(Vector card) {
        return (Vector) card.elementAt(0);
    }

    public final String getSuitName(Vector card) {
        return (String) ((Vector) card.elementAt(0)).elementAt(0);
    }

    public final Image getSuitImage(Vector card) {
        return (Image) ((Vector) card.elementAt(0)).elementAt(1);
    }

    public final int getValue(Vector card) {
        return Integer.parseInt(card.elementAt(2).toString());
    }

    public final String getLabel(Vector card) {
        return (String) card.elementAt(1);
    }

    private Vector[] unshuffledCards = new Vector[52];
    protected Vector[] shuffledCards;
    /**
     * Shared by all instances, so dealing from one Deck advances the position for every Deck.
     */
    private static int cardIndex;
    public static Vector spadesSuit;
    public static Vector clubsSuit;
    public static Vector diamondsSuit;
    public static Vector heartsSuit;
    /**
     * Static tables rebuilt by each constructor: one keyed by suit name, one by label plus suit
     * name.
     */
    public static Hashtable suitsByName;
    public static Hashtable cardsByName;

    Random random = new Random();
}
