/*
 * Models a store buffer as the set of its possible contents: a dk.brics finite automaton whose
 * words list buffered stores as characters obtained from BufferContent, the earliest store first.
 * Stores enter at the end through addStore (or at the front through addStoreBefore) and leave from
 * the front through commitStore, while the cycle methods widen a buffer to a prefix followed by
 * repeated suffixes. For loads, getCorrespondingBuffer narrows the language to contents whose last
 * store to a variable is a given one, and prepareLoadBuffer lists the possible last stores; the
 * load-equivalence checks combine the two. The single automaton field is replaced or edited in
 * place by most operations, and the private static helpers at the end build the automata that the
 * public methods use.
 */
package buffer;

import dk.brics.automaton.Automaton;
import dk.brics.automaton.BasicOperations;
import dk.brics.automaton.SpecialOperations;
import dk.brics.automaton.State;
import dk.brics.automaton.StatePair;
import dk.brics.automaton.Transition;

import exceptions.BufferSfenceException;
import exceptions.SuffixException;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.Vector;

import modelchecker.Memory;

import options.Constants;
import options.Options;

/**
 * The store buffer under its automaton form
 *
 */
public class Buffer implements Cloneable, Comparable<Object> {
    /**
     * The buffer's entire state. Methods either assign a new automaton here or change the current
     * one in place (minimize, setInitialState, accept flags), so anything holding this same
     * automaton object sees those in-place changes.
     */
    private volatile Automaton automaton;

    /**
     * Constructor that creates an empty buffer
     */
    public Buffer() {
        // The language {ε}: exactly one possible content, with no stores in it. This differs from
        // makeEmpty, which allows no content at all.
        automaton = Automaton.makeEmptyString();
    }

    /**
     * Constructor that creates a buffer with a single store
     */

    public Buffer(BufferStoreContent content) {
        // A language of one word, one character long.
        automaton = Automaton.makeChar(BufferContent.getChar(content));
    }


    /**
     * Reset to an empty buffer
     */
    public boolean resetBuffer() {
        // True when the buffer was anything other than exactly {ε}, which includes the case where
        // its language was empty.
        boolean oldBuffer = !this.isEmptyString();
        automaton = Automaton.makeEmptyString();
        return oldBuffer;

    }

    public void setAutomaton(Automaton automaton) {
        this.automaton = automaton;
    }

    /**
     * returns the automaton that defines the buffer
     *
     * @return the automaton that defines the buffer
     */
    public Automaton getAutomaton() {
        return automaton;
    }

    /**
     * returns the number of accepting states
     *
     * @return the number of accepting states
     */
    public int getNbAcceptStates() {
        // The count comes from the current automaton, so it depends on whether that automaton has
        // been minimized.
        return automaton.getAcceptStates().size();
    }

    /**
     * Returns the automaton in dot format
     *
     * @return the automaton in dot format
     */
    public String toDot() {

        return automaton.toDot();

    }

    /**
     * Indicates if the buffer is empty
     *
     * @return true if empty
     */
    public boolean isEmptyString() {
        // True only when the language is exactly {ε}. An empty language gives false here, and true
        // from isEmpty.
        return automaton.isEmptyString();
    }

    public boolean isEmpty() {
        return automaton.isEmpty();
    }

    /**
     * Sets the buffer as an empty set
     */
    public void makeEmpty() {
        automaton = Automaton.makeEmpty();
    }


    /**
     * Indicates if the empty string is in the buffer
     *
     * @return true if the empty string is in the buffer
     */
    public boolean acceptsEmptyString() {
        // The empty word belongs to the buffer exactly when {ε} is included in its language.
        return BasicOperations.subsetOf(Automaton.makeEmptyString(), automaton);
    }

    /**
     * intersects the buffer with the empty string
     */

    public void minusEmptyString() {
        Automaton automatonepsilon = Automaton.makeEmptyString();
        // Intersecting with {ε} drops every non-empty word. It leaves {ε} when the buffer accepted
        // the empty word, and the empty language otherwise.
        automaton = automaton.intersection(automatonepsilon);
    }

    /**
     * Concatenates a buffer at the end
     *
     * @param automaton the buffer's automaton to be concatenated the buffer object
     */
    public void concatAutomaton(Automaton automaton) {

            // Each word of the argument is appended to each word of the buffer. The result is not
            // minimized here.
            this.automaton = this.automaton.concatenate(automaton);
    }

    /**
     * Indicates if the buffer is subset of another buffer
     *
     * @param otherBuffer the other buffer to be compared
     * @return true if the buffer is subset of the other buffer
     */
    public boolean isSubsetOf(Buffer otherBuffer) {
        // Language inclusion: every content possible here is also possible in otherBuffer.
        return BasicOperations.subsetOf(automaton, otherBuffer.automaton);
    }

    /**
     * Indicates if the automaton of the buffer equals to another automaton
     *
     * @param other the other automaton to be compared with the automaton of the buffer
     * @return true if the automaton of the buffer equals to another automaton
     */
    public boolean equals(Automaton other) {
        // dk.brics Automaton.equals compares accepted languages, not state graphs, so automata
        // built differently but with the same words count as equal.
        return automaton.equals(other);
    }

    /**
     * Adds a single character to the buffer
     *
     * @param next: the character to be added to the buffer
     */
    private void concatenateWord(BufferStoreContent next) {
        char t = BufferContent.getChar(next);

        // No minimization happens here; addStore does it after this call.
        automaton = automaton.concatenate(Automaton.makeChar(t));
        return;
    }

    /**
     * generates a hash code
     * @return the hash code
     */
    public int hashCode() {
        // The hash comes from the automaton, which matches equals comparing languages, so buffers
        // that are equal hash alike.
        return automaton.hashCode();
    }

    /**
     * Indicates if the buffer equals to another buffer
     * @param o the other buffer
     * @return true if equal
     */
    public boolean equals(Object o) {
        // A null argument also fails instanceof, so it returns false instead of throwing.
        if (!(o instanceof Buffer)) {
            return false;
        }
          Buffer other = (Buffer)o;
        return automaton.equals(other.automaton);
    }

    /**
     * Compares the buffer with another buffer by inclusion
     *
     * @param o the other buffer
     * @return 0 if equal, -1 if this is a subset of o, 1 if o is a subset of this
     */
    public int compareTo(Object o) {

        if (o instanceof Buffer) {
            Buffer under = (Buffer)o;
            // Equality is tested first, then inclusion each way. For example, this {a} against o
            // {a, b} returns -1.
            if (this.equals(under)) {
                return 0;
            } else {
                if (this.isSubsetOf(under)) {
                    return -1;
                }

                if (under.isSubsetOf(this)) {
                    return 1;
                }
                else {

                    // Reached when neither language includes the other, such as {a} against {b}.
                    // Ordering is defined only for buffers that are comparable by inclusion.
                    throw new InternalError("Impossible code line");
                }
            }
        } else {
                throw new InternalError("Should never pass here: try to compare a non Buffer with a Buffer");
            }
    }

    /**
     * returns the buffer in string form
     *
     * @return the buffer in string
     */
    public String toString() {
        return automaton.toString();
    }

    /**
     * clones the buffer object
     *
     * @return the new cloned object
     */
    public Object clone() {
        Buffer c;
        try {
            // super.clone copies the field reference. The next step gives the copy its own
            // automaton.
            c = (Buffer) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError("at least one subclass of buffer does implement cloneable");
        }
        // With its own automaton, the copy can be changed in place (commitStore's setInitialState,
        // minimize) without affecting this buffer.
        c.automaton = automaton.clone();
        return c;
    }


    /**
     * Indicates if the buffer is proper prefix of another buffer
     *
     * @param anotherBuffer the other buffer to be compared
     * @return true if the buffer is the proper prefix of anotherBuffer
     */
    public boolean isProperPrefix(Buffer anotherBuffer) {
        // A clone is used because acceptance flags are flipped below and other's automaton must
        // stay intact.
        Automaton newAuto = anotherBuffer.automaton.clone();
        Set<State> acceptStates = newAuto.getAcceptStates();
        Set<State> otherStates = newAuto.getStates();
        // Both sets were collected before any flag changed, so the flips below cannot feed back
        // into them. otherStates now holds only the non-accepting states.
        otherStates = minus(otherStates, acceptStates);
        for (State s : acceptStates) {
            s.setAccept(false);
        }
        for (State s : otherStates) {
            s.setAccept(true);
        }
        // True when every word of this can be read in other's automaton and ends in a state that
        // was not accepting there. A word other cannot read at all makes the result false.
        if (this.automaton.subsetOf(newAuto)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Indicates if the buffer is prefix of another buffer (proper prefix or itself)
     *
     * @param anotherBuffer the other buffer to be compared
     * @return true if the buffer is prefix of another buffer
     */
    public boolean isPrefix(Buffer anotherBuffer) {
        Automaton newAuto = anotherBuffer.automaton.clone();
        Set<State> states = newAuto.getStates();
        // Marking every state of the clone accepting makes the test ask only whether each word of
        // this can be read along other's transitions from its initial state.
        for (State s : states) {
            s.setAccept(true);
        }
        if (this.automaton.subsetOf(newAuto)) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * removes the elements of one set from another
     *
     * @param initSet: the original set
     * @param minus:   the elements to be removed
     * @return a set with less elements
     */
    private Set<State> minus(Set<State> initSet, Set<State> minus) {
        // Edits initSet in place and returns that same set.
        for (State s : minus) {
            initSet.remove(s);
        }
        return initSet;
    }

    private synchronized void checkCorrectSuffix(Automaton initial, Automaton prefix, Automaton suffix)
            throws SuffixException {

        // Compares languages. Initial {ab} with prefix {a} and suffix {b} passes, but suffix {c}
        // throws SuffixException.
        Automaton newAuto = prefix.concatenate(suffix);
        if (!initial.equals(newAuto)) {
            throw new SuffixException("Error in suffix computation");
        }



    }

    public synchronized void makeStrongCycleWithSuffix(Buffer prefixBuffer, Buffer suffixBuffer)
            throws SuffixException {

        // The check runs first, so on a mismatch the exception leaves this buffer unchanged.
        checkCorrectSuffix(automaton, prefixBuffer.automaton, suffixBuffer.automaton);
        // The starred suffix, which includes the empty word.
        Automaton newAuto1 = suffixBuffer.automaton.repeat();
        newAuto1.minimize();
        Automaton newAuto2 = prefixBuffer.automaton.clone();
        // For each accept state s of the prefix copy, the first call copies s's transitions into
        // the starred suffix's initial state. The second call then gives s every transition that
        // state has, so reading can go on from the end of a prefix word into suffix words.
        for (State s : newAuto2.getAcceptStates()) {
            s.setAccept(true);
            addEpsilonT(newAuto1.getInitialState(), s);
            addEpsilonT(s, newAuto1.getInitialState());
        }
        // The hand-added transitions may be nondeterministic. Clearing the flag makes minimize
        // determinize instead of trusting the flag.
        newAuto2.setDeterministic(false);
        newAuto2.minimize();
        this.setAutomaton(newAuto2);

    }


    public synchronized void makeWeakCycleWithSuffix(Buffer prefixBuffer, Buffer suffixBuffer, int k)
            throws SuffixException {
        checkCorrectSuffix(automaton, prefixBuffer.automaton, suffixBuffer.automaton);
        // In dk.brics, repeat(k) accepts k or more concatenated copies. With suffix {b} and k = 2
        // this gives bb, bbb, and so on.
        Automaton newAuto1 = suffixBuffer.automaton.repeat(k);
        newAuto1.minimize();
        Automaton newAuto2 = prefixBuffer.automaton.clone();

        // The result is the prefix followed by at least k copies of the suffix, then minimized
        // after it is stored.
        Automaton newAuto3 = newAuto2.concatenate(newAuto1);

        this.setAutomaton(newAuto3);
        automaton.setDeterministic(false);
        automaton.minimize();

    }

    public synchronized boolean makeStrongCycle(Buffer prefixBuffer) {
        // The current language is the set of contents whose continuation after the prefix becomes
        // the repeated part.
        Automaton initialAutomaton = automaton;

        Automaton prefixAutomaton = prefixBuffer.automaton;
        // The clone's states are edited below and become the new buffer, so the caller's prefix
        // buffer stays unchanged.
        prefixAutomaton = prefixAutomaton.clone();

        // For example, buffer {ab} with prefix {a} gives the suffix automaton {b}.
        Automaton suffixAutomaton = newSuffixAutomaton(prefixAutomaton, initialAutomaton);

        State newInitState = new State();
        newInitState.setAccept(true);
        // This must come before the loop, so that every suffix accept state copies the suffix
        // start's transitions and one suffix word can run into the next.
        addEpsilonT(newInitState, suffixAutomaton.getInitialState());
        for (State s : suffixAutomaton.getAcceptStates()) {
            addEpsilonT(s, newInitState);
        }
        // Each prefix accept state first gives its transitions to newInitState, then takes all of
        // newInitState's current transitions, including the suffix start. With buffer {ab} and
        // prefix {a}, the result is a b*.
        for (State s : prefixAutomaton.getAcceptStates()) {
            s.setAccept(true);
            addEpsilonT(newInitState, s);
            addEpsilonT(s, newInitState);
        }

        Automaton newAuto;

        // The result is built on the prefix clone's own initial state.
        newAuto = prefixAutomaton;

        newAuto.setDeterministic(false);
        newAuto.minimize();

        this.automaton = newAuto;
        // Every path returns true.
        return true;
    }

    public synchronized boolean makeWeakCycle(Buffer prefixBuffer) {
        Automaton initialAutomaton = automaton;

        // This is not cloned here. newSuffixAutomaton leaves its arguments unchanged, and the
        // prefix is cloned before it is concatenated.
        Automaton prefixAutomaton = prefixBuffer.automaton;

        Automaton suffixAutomaton = newSuffixAutomaton(prefixAutomaton, initialAutomaton);

        State newInitState = new State();
        // A new accepting start that the suffix accept states loop back to turns the suffix
        // language S into S*, the empty word included.
        newInitState.setAccept(true);
        addEpsilonT(newInitState, suffixAutomaton.getInitialState());
        for (State s : suffixAutomaton.getAcceptStates()) {
            addEpsilonT(s, newInitState);
        }
        suffixAutomaton.setInitialState(newInitState);

        Automaton newAuto;

        prefixAutomaton = prefixAutomaton.clone();
        // The prefix followed by zero or more suffix words. For example, buffer {ab} with prefix
        // {a} gives a b*.
        newAuto = prefixAutomaton.concatenate(suffixAutomaton);
        newAuto.setDeterministic(false);
        newAuto.minimize();

        this.automaton = newAuto;
        return true;
    }


    /**
     * repeats the automaton up to k times as in the weak cycle meaning
     *
     * @param nb: the repetition number of the automaton
     */

    public void repeat(int nb) {

            // dk.brics repeat(nb) accepts nb or more concatenated copies of the current language.
            automaton = automaton.repeat(nb);


    }

    public void removeEmptyWord() {
        // The empty word is removed unless the language is exactly {ε}, which stays as it is. For
        // example, {ε, a} becomes {a}.
        if (acceptsEmptyString()) {
            if (!isEmptyString()) {
                automaton = automaton.minus(Automaton.makeEmptyString());
            }
        }
        automaton.minimize();
    }

    /**
     * add one new store at the end of the buffer
     *
     * @param next: the character to be concatenated
     */
    public synchronized void addStore(BufferStoreContent next) {

        concatenateWord(next);
        // The flag is cleared so that minimize determinizes, leaving a deterministic automaton for
        // commitStore's single-step lookup.
        automaton.setDeterministic(false);
        automaton.minimize();
    }

    /**
     * adds a store at the beginning of the buffer
     *
     * @param bsc: the character to be added
     */
    public synchronized void addStoreBefore(BufferStoreContent bsc) {
        Automaton newAuto;
        newAuto = Automaton.makeChar(BufferContent.getChar(bsc));
        // Puts the store before every existing content. The result is not minimized here.
        newAuto = newAuto.concatenate(automaton);

        automaton = newAuto;

    }

    public BufferStoreContent commitStore(char c) {

        // step follows one transition labelled c. It returns null when no content starts with c,
        // and in that case the buffer is left unchanged.
        State next =  automaton.getInitialState().step(c);
        if (next == null) {
            return null;
        }

        // Moving the initial state strips c from the front of every content that begins with it.
        // Contents that begin with other characters become unreachable and are then removed. For
        // example, {ab, ac, b} committed on 'a' becomes {b, c}.
        automaton.setInitialState(next);
        automaton.removeDeadTransitions();
        automaton.minimize();


        return BufferContent.getStoreContent(c);
    }

    /**
     * check possible commit of bufferStoreContent, without performing it
     * @param bufferStoreContent buffer store content to commit
     * @return true if possible
     */
    public boolean checkPossibleCommit(char bufferStoreContent) {
        // Uses the same lookup as commitStore but leaves the automaton as it is.
        State next =  automaton.getInitialState().step(bufferStoreContent);
        if (next == null) {
            return false;
        }
        else {
            return true;
        }
    }


    public synchronized Vector<BufferStoreContent> prepareLoadBuffer(int nextVar) {
        Automaton auto1 = reverseAutomaton(automaton);
        // Reversing and then prefix-closing gives every suffix of every content, written
        // backwards.
        Automaton auto2 = prefixAutomaton(auto1);



        //get all "other" elements
        HashSet<Character> allElements = BufferContent.getAlphabet();
        HashSet<Character> relatedElts = BufferContent.getVarAlphabet(nextVar);

        // The characters that do not belong to nextVar.
        HashSet<Character> otherElements = new HashSet<Character>();
        for (Character c : allElements) {
            if (! (relatedElts.contains(c))) {
                otherElements.add(c);
            }
        }


        String eltsOtherString = new String();
        Iterator<Character> iter = otherElements.iterator();
        Character c;
        while (iter.hasNext()) {
            c = iter.next();
            eltsOtherString += c.charValue();
        }

        String relatedStrings = new String();
        iter = relatedElts.iterator();
        while (iter.hasNext()) {
            c = iter.next();
            relatedStrings += c.charValue();
        }


        Automaton realElts = Automaton.makeCharSet(relatedStrings);
        Automaton otherElts = makeCharSetStar(eltsOtherString);

        // The pattern is zero or more unrelated characters followed by one related character.
        Automaton otherEltsRealElts = otherElts.concatenate(realElts);

        // Keeps, in reversed form, the part of each content from its last store to nextVar up to
        // the end.
        Automaton correctPrefixOfAll = auto2.intersection(otherEltsRealElts);
        // Reversed back, each word is one related character r followed only by unrelated
        // characters, so r is that content's last store to nextVar.
        Automaton correctPrefix = reverseAutomaton(correctPrefixOfAll);

        // These are the contents with no store to nextVar, including the empty word when the
        // buffer accepts it.
        Automaton otherEltsOnly = automaton.intersection(otherElts);

        Vector<BufferStoreContent> result = new Vector<BufferStoreContent>();
        char minTrans;
        char maxTrans;
        // The automaton is minimized and so deterministic, which means the labels on the initial
        // state's transitions are exactly the possible last stores. Each character in each range
        // adds one entry.
        State st = correctPrefix.getInitialState();
        Collection<Transition> trs = st.getTransitions();
        for (Transition tr : trs) {
            minTrans = tr.getMin();
            maxTrans = tr.getMax();

            for (char i = minTrans; i <= maxTrans; i++) {
                result.add(BufferContent.getStoreContent(i));
            }
        }
        // null marks that some content has no store to nextVar. For example, with related {a, b},
        // other {c} and buffer {ac, bcc, c}, the result holds a's and b's contents plus null.
        if (!otherEltsOnly.isEmpty()) {
            result.add(null);
        }

        return result;
    }


    public synchronized Buffer getCorrespondingBuffer(BufferStoreContent bf, boolean bsc) {
        Buffer result = new Buffer();
        String allElementsString = new String();
        // Under PSO, with error-correction or first-error exploration, a set of characters from
        // getBSCCharSet is accepted as the last store. Otherwise only bf's own character is
        // accepted.
        if ((Options.getMemoryModel() == Constants.MEMORY_PSO) &&
                ((Options.getExplorationMode() == Constants.EXPLORATION_MODE_ERROR_CORRECTION) ||
                        (Options.getExplorationMode() == Constants.EXPLORATION_MODE_FIRST_ERROR))

        ) {
            allElementsString += BufferContent.getBSCCharSet(bf);
        } else {
            allElementsString += BufferContent.getChar(bf);
        }

        //get all "None" elements
        HashSet<Character> allElements = BufferContent.getAlphabet();
        HashSet<Character> relatedElts = BufferContent.getVarAlphabet(bf.getId());

        // These are the characters that are not stores to bf's variable.
        HashSet<Character> noneElements = new HashSet<Character>();
        for (Character c : allElements) {
            if (!(relatedElts.contains(c))) {
                noneElements.add(c);
            }
        }


        String eltsString = new String();
        for (Character c : allElements) {
            eltsString += c.charValue();
        }

        String eltsNoneString = new String();
        for (Character c : noneElements) {
            eltsNoneString += c.charValue();
        }

        Automaton eltsWithoutChar = makeCharSetStar(eltsString);
        Automaton eltWithChar = Automaton.makeCharSet(allElementsString);

        Automaton eltsNoneWithoutChar = makeCharSetStar(eltsNoneString);
        Automaton eltsNoneWithoutChar2 = makeCharSetStar(eltsNoneString);

        // The words here are anything, then one accepted character, then only characters outside
        // the variable's set.
        Automaton newAuto1 = eltsWithoutChar.concatenate(eltWithChar.concatenate(eltsNoneWithoutChar));

        // For example, with alphabet {a, b, c}, related {a, b} and bf's character a, the buffer
        // {ac, ba, bc} narrows to {ac}.
        Automaton newAuto1final = this.automaton.intersection(newAuto1);

        Automaton newAuto2final = this.automaton.intersection(eltsNoneWithoutChar2);
        result.automaton = newAuto1final;
        // With bsc set, contents holding no store to the variable are kept as well.
        if (bsc) {
            result.automaton = result.automaton.union(newAuto2final);
        }

        // The union can be nondeterministic, so the flag is cleared to make minimize determinize
        // it.
        result.automaton.setDeterministic(false);
        result.automaton.minimize();
        return result;
    }


    public synchronized Buffer getCorrespondingBufferLoadNot(BufferStoreContent bf, boolean bsc) {
        Buffer result = new Buffer();
        String allElementsString = new String();


        allElementsString += BufferContent.getChar(bf);


        //get all "None" elements
        HashSet<Character> allElements = BufferContent.getAlphabet();
        HashSet<Character> relatedElts = BufferContent.getVarAlphabet(bf.getId());

        HashSet<Character> noneElements = new HashSet<Character>();
        HashSet<Character> notelts = new HashSet<Character>();
        for (Character c : allElements) {
            if (!(relatedElts.contains(c))) {
                noneElements.add(c);
            }
        }
        notelts.addAll(relatedElts);
        // notelts holds the variable's characters other than bf's own. The result therefore keeps
        // contents whose last store to the variable is some other store.
        notelts.remove(BufferContent.getChar(bf));



        String eltsString = new String();
        for (Character c : allElements) {
            eltsString += c.charValue();
        }

        String eltsNoneString = new String();
        for (Character c : noneElements) {
            eltsNoneString += c.charValue();
        }

        String eltsNonString = new String();
        for (Character c : notelts) {
            eltsNonString += c.charValue();
        }


        Automaton eltsWithoutChar = makeCharSetStar(eltsString);
        Automaton eltWithChar = Automaton.makeCharSet(eltsNonString);

        Automaton eltsNoneWithoutChar = makeCharSetStar(eltsNoneString);
        Automaton eltsNoneWithoutChar2 = makeCharSetStar(eltsNoneString);

        // For example, with related {a, b} and bf's character a, the buffer {ac, ba, bc} narrows
        // to {bc}.
        Automaton newAuto1 = eltsWithoutChar.concatenate(eltWithChar.concatenate(eltsNoneWithoutChar));

        Automaton newAuto1final = this.automaton.intersection(newAuto1);

        Automaton newAuto2final = this.automaton.intersection(eltsNoneWithoutChar2);
        result.automaton = newAuto1final;
        if (bsc) {
            result.automaton = result.automaton.union(newAuto2final);
        }

        // Unlike getCorrespondingBuffer, this result is not minimized.
        return result;
    }


    public static synchronized void updateForSfence(Vector<Buffer> vectBuffer, int i) throws BufferSfenceException {


        // Buffer i supplies the sequence of sfence stores that every other buffer must share.
        // Buffer i itself is not changed.
        Buffer sfenceResult = Buffer.constructSfenceBuffer(vectBuffer.elementAt(i));

        for (int j = 0;j < vectBuffer.size(); j++) {

            if (j != i) {
                Automaton newAuto = vectBuffer.elementAt(j).getAutomaton();
                Automaton result = newAuto.intersection(sfenceResult.getAutomaton());
                // The exception is thrown at the first empty intersection. Buffers handled earlier
                // in the loop keep their narrowed automata.
                if (result.isEmpty()) {
                    throw new BufferSfenceException();
                }
                vectBuffer.elementAt(j).setAutomaton(result);
            }
        }


    }


    private static Buffer constructSfenceBuffer(Buffer toTreat){
        Buffer result = new Buffer();

            HashSet<Character> sfenceElts = BufferContent.getSfenceAlphabet();
            HashSet<Character> allElts = BufferContent.getAlphabetWithoutSfence();
            Automaton resultAuto;

            // Only sfence characters are kept, so each content shrinks to its sequence of sfence
            // stores.
            resultAuto = makeFilterCharacter(toTreat.automaton, sfenceElts);

            // Allowing any non-sfence character anywhere turns contents {afb}, with f an sfence
            // character, into X* f X*, where X is the non-sfence alphabet.
            insertCharacters(resultAuto, allElts);

            result.setAutomaton(resultAuto);

        return result;
    }


    public synchronized Buffer notLoadFromBuffer(BufferStoreContent bf) {
        Buffer result = new Buffer();


        char allElementsChar = BufferContent.getChar(bf);


        //get all "None" elements
        HashSet<Character> allElements = BufferContent.getAlphabet();
        HashSet<Character> relatedElts = BufferContent.getVarAlphabet(bf.getId());

        HashSet<Character> noneElements = new HashSet<Character>();
        for (Character c : allElements) {
            if (!(relatedElts.contains(c))) {
                noneElements.add(c);
            }
        }


        String eltsString = new String();
        for (Character c : allElements) {
            eltsString += c.charValue();
        }

        String eltsNoneString = new String();
        for (Character c : noneElements) {
            eltsNoneString += c.charValue();
        }


        Automaton eltsNoneWithoutChar2 = makeCharSetStar(eltsNoneString);

        // Keeps only the contents with no store to bf's variable. bf's own character plays no part
        // in the result. The result is not minimized.
        Automaton newAuto2final = this.automaton.intersection(eltsNoneWithoutChar2);
        result.setAutomaton(newAuto2final);

        return result;
    }

    public synchronized boolean strongLoadEquivalent(Buffer other, Memory memory, Memory otherMemory, BufferStoreContent[] stores) {
        BufferStoreContent st;
        Buffer thisCopy;
        Buffer otherCopy;
        Buffer thisAfter;
        Buffer otherAfter;
        // stores must have at least getNbVars entries, and its index is the variable id passed to
        // prepareLoadBuffer.
        int n = memory.getNbVars();




        for (int i = 0; i < n; i++) {
            st = stores[i];

           // Variables with no store entry are skipped.
           if ((st != null) ) {

                    thisCopy = (Buffer) this.clone();
                    otherCopy = (Buffer) other.clone();

                    // With bsc false, only contents whose last store to i is st's character
                    // survive.
                    thisAfter = thisCopy.getCorrespondingBuffer(st, false);
                    otherAfter = otherCopy.getCorrespondingBuffer(st, false);

                    // Each buffer must equal its own restriction. That requires every content on
                    // both sides to have st as its last store to i, with none lacking a store to
                    // i.
                    if (!(thisAfter.equals(this) && (otherAfter.equals(other)))) {
                        return false;
                    }




                thisCopy = (Buffer) this.clone();
                otherCopy = (Buffer) other.clone();

                Vector<BufferStoreContent> firstBSC = thisCopy.prepareLoadBuffer(i);
                Vector<BufferStoreContent> secondBSC = otherCopy.prepareLoadBuffer(i);

                // Under PSO the candidates lose their transitions, their null entries and their
                // duplicates before they are compared.
                if (Options.getMemoryModel() == Constants.MEMORY_PSO) {
                    removeBSCTransitions(firstBSC);
                    removeBSCTransitions(secondBSC);
                }

                if (firstBSC.size() != secondBSC.size()) {
                    return false;
                }
                // Exactly one candidate is required. A second store fails, and so does a null
                // entry.
                if (firstBSC.size() != 1) {
                    return false;
                }

                // For example, st with character a and both buffers {ac} give candidates [a] and
                // pass, but {ac, bc} gives two candidates and fails.
                if ((firstBSC.elementAt(0) == null) || (!firstBSC.elementAt(0).equals(st))) {
                    return false;
                }

                if ((secondBSC.elementAt(0) == null) || (!secondBSC.elementAt(0).equals(st))) {
                    return false;
                }

            }
        }

        return true;

    }

    private void removeBSCTransitions(Vector<BufferStoreContent> bsc) {
        BufferStoreContent newBSC;
        HashSet<BufferStoreContent> newResults = new HashSet<BufferStoreContent>();

        for (BufferStoreContent st : bsc) {
            // null entries, which mark contents without a store, are dropped.
            if (st == null) {

            } else {
                if (st.getTransition() == null) {
                    newResults.add(st);
                } else {
                    // The copy keeps every field except the transition, which becomes null.
                    newBSC = new BufferStoreContent(st.getId(), st.isBool(), st.boolValue(), st.intValue(), st.getName(), null);
                    newResults.add(newBSC);
                }
            }
        }
        // The vector is rebuilt in place. Duplicates are merged as BufferStoreContent's equals and
        // hashCode judge them, and the new order follows the HashSet's iteration.
        bsc.clear();
        // to suppress duplicates
        bsc.addAll(newResults);
        return;
    }

    public synchronized boolean weakLoadEquivalent(Buffer other, Memory memory, Memory otherMemory,
                                                    BufferStoreContent[] stores, HashSet<Integer> usedLoadVar) {
        BufferStoreContent st;
        Buffer thisCopy;
        Buffer otherCopy;
        Buffer thisAfter;
        Buffer otherAfter;
        int nbv = memory.getNbVars();

        for (int i = 0; i < nbv; i++) {
            st = stores[i];
            // Same test as strongLoadEquivalent, but only for variables listed in usedLoadVar.
            if ((st != null) && (usedLoadVar.contains(i))) {

                thisCopy = (Buffer) this.clone();
                otherCopy = (Buffer) other.clone();

                thisAfter = thisCopy.getCorrespondingBuffer(st, false);
                otherAfter = otherCopy.getCorrespondingBuffer(st, false);

                if (!(thisAfter.equals(this) && (otherAfter.equals(other)))) {
                    return false;
                }





                // These calls run on the buffers themselves rather than on the clones.
                Vector<BufferStoreContent> firstBSC = this.prepareLoadBuffer(i);
                Vector<BufferStoreContent> secondBSC = other.prepareLoadBuffer(i);

                if (Options.getMemoryModel() == Constants.MEMORY_PSO) {
                    removeBSCTransitions(firstBSC);
                    removeBSCTransitions(secondBSC);
                }

                if (firstBSC.size() != secondBSC.size()) {
                    return false;
                }
                if (firstBSC.size() != 1) {
                    return false;
                }

                if ((firstBSC.elementAt(0) == null) || (!firstBSC.elementAt(0).equals(st))) {
                    return false;
                }

                if ((secondBSC.elementAt(0) == null) || (!secondBSC.elementAt(0).equals(st))) {
                    return false;
                }

            }
        }

        return true;

    }


    public synchronized boolean strongLoadEquivalentPSO(Buffer other, Memory memory, Memory otherMemory,
                                                        BufferStoreContent stin) {
        Buffer thisCopy;
        Buffer otherCopy;
        Buffer thisAfter;
        Buffer otherAfter;


        BufferStoreContent st = stin;
        // With no store there is nothing to compare, so the buffers count as equivalent.
        if (st == null) {
            return true;
        }

        thisCopy = (Buffer) this.clone();
        otherCopy = (Buffer) other.clone();

        // With bsc true, a content passes when its last store to the variable is in st's character
        // set or when it has no store to the variable.
        thisAfter = thisCopy.getCorrespondingBuffer(st, true);
        otherAfter = otherCopy.getCorrespondingBuffer(st, true);

        if (!(thisAfter.equals(this) && (otherAfter.equals(other)))) {
            return false;
        }


        int index = st.getId();
        Vector<BufferStoreContent> firstBSC = this.prepareLoadBuffer(index);
        Vector<BufferStoreContent> secondBSC = other.prepareLoadBuffer(index);

        // Transitions are stripped only under PSO with these two exploration modes. Otherwise the
        // entries are compared as prepareLoadBuffer returned them.
        if ((Options.getMemoryModel() == Constants.MEMORY_PSO) &&
                ((Options.getExplorationMode() == Constants.EXPLORATION_MODE_ERROR_CORRECTION) ||
                        (Options.getExplorationMode() == Constants.EXPLORATION_MODE_FIRST_ERROR))
        ) {
            removeBSCTransitions(firstBSC);
            removeBSCTransitions(secondBSC);
        }

        // st without its transition, which is the form the stripped candidates take.
        BufferStoreContent stNew = new BufferStoreContent(
                st.getId(),
                st.isBool(),
                st.boolValue(),
                st.intValue(),
                st.getName(),
                null);

        if (firstBSC.size() != secondBSC.size()) {

            return false;
        }
        // The single remaining candidate must be non-null and equal to stNew on both sides.
        if (firstBSC.size() != 1) {

            return false;
        }

        if ((firstBSC.elementAt(0) == null) || (!firstBSC.elementAt(0).equals(stNew))) {

            return false;
        }

        if ((secondBSC.elementAt(0) == null) || (!secondBSC.elementAt(0).equals(stNew))) {

            return false;
        }


        return true;

    }

    public synchronized boolean weakLoadEquivalentPSO(Buffer other, Memory memory,
                                                       Memory otherMemory, BufferStoreContent stin,
                                                       HashSet<Integer> usedLoadVar) {
        Buffer thisCopy;
        Buffer otherCopy;
        Buffer thisAfter;
        Buffer otherAfter;

        BufferStoreContent st = stin;
        if (st == null) {
            return true;
        }
        // A variable that no load uses cannot tell the buffers apart, so the result is true.
        if (!usedLoadVar.contains(st.getId())) {
            return true;
        }

        thisCopy = (Buffer) this.clone();
        otherCopy = (Buffer) other.clone();

        thisAfter = thisCopy.getCorrespondingBuffer(st, true);
        otherAfter = otherCopy.getCorrespondingBuffer(st, true);

        if (!(thisAfter.equals(this) && (otherAfter.equals(other)))) {
            return false;
        }


        int index = st.getId();
        Vector<BufferStoreContent> firstBSC = this.prepareLoadBuffer(index);
        Vector<BufferStoreContent> secondBSC = other.prepareLoadBuffer(index);

        if ((Options.getMemoryModel() == Constants.MEMORY_PSO) &&
                ((Options.getExplorationMode() == Constants.EXPLORATION_MODE_ERROR_CORRECTION) ||
                        (Options.getExplorationMode() == Constants.EXPLORATION_MODE_FIRST_ERROR))
        ) {
            removeBSCTransitions(firstBSC);
            removeBSCTransitions(secondBSC);
            }

        BufferStoreContent stNew = new BufferStoreContent(
                st.getId(),
                st.isBool(),
                st.boolValue(),
                st.intValue(),
                st.getName(),
                null);

        if (firstBSC.size() != secondBSC.size()) {

            return false;
        }
        if (firstBSC.size() != 1) {

            return false;
        }

        if ((firstBSC.elementAt(0) == null) || (!firstBSC.elementAt(0).equals(stNew))) {

            return false;
        }

        if ((secondBSC.elementAt(0) == null) || (!secondBSC.elementAt(0).equals(stNew))) {

            return false;
        }


        return true;

    }


    public int getNbOutTransitionsFromInit() {


        // Counts characters, not transition objects: ranges [a-c] and [x] give 4.
        int result = 0;
        char min, max;
        State st = automaton.getInitialState();
        Collection<Transition> trs = st.getTransitions();

        for (Transition tr : trs) {
            min = tr.getMin();
            max = tr.getMax();
            for (char i = min; i <= max; i++) {
                result++;
            }
        }

        return result;
    }

    public char[] getOutTransitionsFromInit() {
        int nb = getNbOutTransitionsFromInit();
        if (nb == 0) {
            // null, not an empty array, when the initial state has no outgoing transition.
            return null;
        } else {
            char[] result = new char[nb];
            int index = 0;
            char min, max;
            State st = automaton.getInitialState();
            Collection<Transition> trs = st.getTransitions();
            // The same iteration as the count fills the array exactly.
            for (Transition tr : trs) {
                min = tr.getMin();
                max = tr.getMax();
                for (char i = min; i <= max; i++) {
                    result[index++] = i;
                }
            }
            // Sorted so the characters come out in ascending order.
            Arrays.sort(result);
            return result;
        }
    }

    public static Automaton unionAutomaton(Buffer buff1, Buffer buff2) {
        Automaton aut1 = buff1.getAutomaton();
        Automaton aut2 = buff2.getAutomaton();

        // The union is not minimized.
        Automaton result = aut1.union(aut2);
        return result;
    }

    public static Buffer getUnionStar(Vector<Buffer> buffVect) {

        Vector<Automaton> autoVect = new Vector<Automaton>();
        for (Buffer b : buffVect) {
            autoVect.add(b.getAutomaton());

        }
        // Builds (L1 ∪ … ∪ Ln)*, which always includes the empty word. It is minimized before
        // being wrapped in a new buffer.
        Automaton auto = Automaton.union(autoVect);
        auto = auto.repeat();
        auto.minimize();
        Buffer result = new Buffer();
        result.setAutomaton(auto);
        return result;

    }


    public static Buffer getConcatenation(Buffer buff1, Buffer buff2) {

        Automaton aut1 = buff1.getAutomaton();
        Automaton aut2 = buff2.getAutomaton();
        Buffer buffResult = new Buffer();
        // The concatenation is minimized after being stored in the result buffer.
        Automaton autresult = aut1.concatenate(aut2);

        buffResult.setAutomaton(autresult);
        buffResult.automaton.minimize();


        return buffResult;
    }

    public void printBuffer(String stAppend) {

        // Files go under the buffers temporary directory, named buf plus stAppend. If the
        // directory does not exist, FileWriter fails.
        String str = Constants.TEMP_DIR + "/" + Constants.TEMP_DIR_MAIN + "/"
                + Constants.TEMP_DIR_BUFFERS + "/";
        String name1 = str + "buf" + stAppend + ".dot";
        String name2 = str + "buf" + stAppend + ".pdf";

        File file1 = new File(name1);
        String s_auto = automaton.toDot();

        try {
            FileWriter f1 = new FileWriter(file1);
            f1.write(s_auto);
            f1.close();

            String command = "dot -Tpdf " + name1 + " -o " + name2;
            // Starts Graphviz dot to render the PDF and does not wait for it to finish.
            Runtime.getRuntime().exec(command);
        } catch (Exception e) {
            // Any failure is printed and not thrown.
            System.out.println(e);
        }
        return;
    }

    public int getNbStates() {
        return automaton.getNumberOfStates();
    }

    /**
     * Any sequence of the given characters, the empty word included.
     */
    private static Automaton makeCharSetStar(String chars) {
        // An empty string gives an empty character set, whose star is {ε}. So when all characters
        // belong to a variable, the "none" part matches only the empty word.
        return Automaton.makeCharSet(chars).repeat();
    }

    /**
     * An epsilon edge from <code>from</code> to <code>to</code>: from takes every outgoing
     * transition that to has now, and accepts if to accepts.
     */
    private static void addEpsilonT(State from, State to) {
        // Only transitions present right now are copied, and transitions added to `to` later do
        // not reach `from`. That is why call order matters in the cycle methods.
        if (to.isAccept()) {
            from.setAccept(true);
        }
        from.getTransitions().addAll(to.getTransitions());
    }

    /**
     * Returns a new deterministic automaton of the words of a reversed; a is left unchanged.
     */
    private static Automaton reverseAutomaton(Automaton a) {
        Automaton result = a.clone();
        // reverse leaves a nondeterministic automaton, and minimize determinizes it.
        SpecialOperations.reverse(result);
        result.minimize();
        return result;
    }

    /**
     * Returns a new automaton of every prefix of the words of a.
     */
    private static Automaton prefixAutomaton(Automaton a) {
        Automaton result = a.clone();
        // Only live states may become accepting.
        result.removeDeadTransitions();
        // Without this check, an empty language would get an accepting initial state and turn into
        // {ε}.
        if (!result.isEmpty()) {
            SpecialOperations.prefixClose(result);
        }
        return result;
    }

    /**
     * Returns a new automaton of the words w such that p.w is in initial for some p in prefix.
     * Neither argument is changed.
     */
    private static Automaton newSuffixAutomaton(Automaton prefix, Automaton initial) {
        Automaton result = initial.clone();
        // Pairs (prefix state, initial state) reachable on a common word.
        Set<StatePair> reached = new HashSet<StatePair>();
        LinkedList<StatePair> worklist = new LinkedList<StatePair>();
        // The prefix is cloned because getInitialState expands a single-word automaton in place.
        worklist.add(new StatePair(prefix.clone().getInitialState(), result.getInitialState()));
        State newInitState = new State();
        while (!worklist.isEmpty()) {
            StatePair pair = worklist.removeFirst();
            // Each pair is expanded once, which ends the search even when both automata have
            // cycles.
            if (!reached.add(pair)) {
                continue;
            }
            // When the prefix state accepts, the word read so far is a prefix word. What initial
            // can read from the paired state is therefore a suffix, and newInitState takes that
            // state's transitions and acceptance.
            if (pair.getFirstState().isAccept()) {
                addEpsilonT(newInitState, pair.getSecondState());
            }
            for (Transition t1 : pair.getFirstState().getTransitions()) {
                for (Transition t2 : pair.getSecondState().getTransitions()) {
                    // Overlapping ranges mean some character can be read by both states. For
                    // example, prefix {a} with initial {ab, ac} yields {b, c}.
                    if (t1.getMin() <= t2.getMax() && t2.getMin() <= t1.getMax()) {
                        worklist.add(new StatePair(t1.getDest(), t2.getDest()));
                    }
                }
            }
        }
        result.setInitialState(newInitState);
        // Several pairs may give newInitState overlapping transitions, so the flag is cleared to
        // make minimize determinize.
        result.setDeterministic(false);
        result.minimize();
        return result;
    }

    /**
     * Returns a new automaton of the words of a with every character outside keep deleted.
     */
    private static Automaton makeFilterCharacter(Automaton a, HashSet<Character> keep) {
        Automaton result = a.clone();
        Vector<StatePair> epsilons = new Vector<StatePair>();
        for (State s : result.getStates()) {
            // The transitions are copied before clearing because they are rebuilt on the same
            // state.
            Set<Transition> transitions = new HashSet<Transition>(s.getTransitions());
            s.getTransitions().clear();
            for (Transition t : transitions) {
                int kept = 0;
                for (char c : keep) {
                    // Each kept character inside the range becomes its own single-character
                    // transition.
                    if (t.getMin() <= c && c <= t.getMax()) {
                        s.addTransition(new Transition(c, t.getDest()));
                        kept++;
                    }
                }
                // If any character in the range is not kept, an epsilon edge deletes it. For
                // example, [a-c] with keep {b} gives a b transition plus an epsilon edge, since 1
                // < 3.
                if (kept < t.getMax() - t.getMin() + 1) {
                    epsilons.add(new StatePair(s, t.getDest()));
                }
            }
        }
        // The epsilon edges are added after the loop, once every state's transitions have been
        // rebuilt.
        result.addEpsilons(epsilons);
        result.minimize();
        return result;
    }

    /**
     * Lets any number of the given characters stand anywhere in the words of a, in place.
     */
    private static void insertCharacters(Automaton a, HashSet<Character> chars) {
        for (State s : a.getStates()) {
            for (char c : chars) {
                // A self-loop on every state allows any number of these characters at any point,
                // including the start and the end.
                s.addTransition(new Transition(c, s));
            }
        }
        // The loops may overlap existing transitions, so minimize must determinize.
        a.setDeterministic(false);
        a.minimize();
    }

}
