/*
 * Stores one person of a family tree: name parts, birth, death, marriage and divorce values, and
 * links to father, mother, mates and children as further Famtree objects. The class only holds
 * values; nothing here computes age, generation or child count, or keeps the links on both sides
 * consistent.
 */
package hu.cylevik.mfportable;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable with references to relatives, so writing one person out also writes every person
 * reachable through father, mother, mates and children, each shared object once.
 */
public class Famtree implements Serializable
{
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
    private String surname;
    private String givenname;
    private int birth;
    private int death;
    /**
     * Separate from currentage; both are stored as given and neither is derived from birth or
     * death here.
     */
    private int age;
    private int gender;
    private String ethnic_group;
    private Famtree father;
    private Famtree mother;
    /**
     * Kept independently of the children list: setChildren does not update it, so the two can
     * disagree.
     */
    private int numchildren;
    private int generation;
    private List<Famtree> mates;
    private List<Famtree> children;
    private int currentage;
    private int marriage;
    private int divorce;
    private String deathcause;

    /**
     * Leaves every int at 0 and every reference, including both lists, null, so callers must set
     * mates and children before iterating them.
     */
    public Famtree()
    {
    }

    /**
     * Stores the given list objects themselves, so later changes the caller makes to them are
     * visible through getMates and getChildren.
     */
    public Famtree(int id, String name, String surname, String givenname, int birth, int death,
            int age, int gender, String ethnic_group, Famtree father, Famtree mother,
            int numchildren, int generation, List<Famtree> mates, List<Famtree> children,
            int currentage, int marriage, int divorce, String deathcause)
    {
        this.id = id;
        this.name = name;
        this.surname = surname;
        this.givenname = givenname;
        this.birth = birth;
        this.death = death;
        this.age = age;
        this.gender = gender;
        this.ethnic_group = ethnic_group;
        this.father = father;
        this.mother = mother;
        this.numchildren = numchildren;
        this.generation = generation;
        this.mates = mates;
        this.children = children;
        this.currentage = currentage;
        this.marriage = marriage;
        this.divorce = divorce;
        this.deathcause = deathcause;
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }

    public String getSurname()
    {
        return surname;
    }

    public String getGivenname()
    {
        return givenname;
    }

    public int getBirth()
    {
        return birth;
    }

    public int getDeath()
    {
        return death;
    }

    public int getAge()
    {
        return age;
    }

    public int getGender()
    {
        return gender;
    }

    public String getEthnic_group()
    {
        return ethnic_group;
    }

    public Famtree getFather()
    {
        return father;
    }

    public Famtree getMother()
    {
        return mother;
    }

    public int getNumchildren()
    {
        return numchildren;
    }

    public int getGeneration()
    {
        return generation;
    }

    public List<Famtree> getMates()
    {
        return mates;
    }

    public List<Famtree> getChildren()
    {
        return children;
    }

    public int getCurrentage()
    {
        return currentage;
    }

    public int getMarriage()
    {
        return marriage;
    }

    public int getDivorce()
    {
        return divorce;
    }

    public String getDeathcause()
    {
        return deathcause;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setSurname(String surname)
    {
        this.surname = surname;
    }

    public void setGivenname(String givenname)
    {
        this.givenname = givenname;
    }

    public void setBirth(int birth)
    {
        this.birth = birth;
    }

    public void setDeath(int death)
    {
        this.death = death;
    }

    public void setAge(int age)
    {
        this.age = age;
    }

    public void setGender(int gender)
    {
        this.gender = gender;
    }

    public void setEthnic_group(String ethnic_group)
    {
        this.ethnic_group = ethnic_group;
    }

    /**
     * Sets only this side of the link; the father's children list and numchildren are untouched,
     * so the caller must update both directions.
     */
    public void setFather(Famtree father)
    {
        this.father = father;
    }

    public void setMother(Famtree mother)
    {
        this.mother = mother;
    }

    public void setNumchildren(int numchildren)
    {
        this.numchildren = numchildren;
    }

    public void setGeneration(int generation)
    {
        this.generation = generation;
    }

    public void setMates(List<Famtree> mates)
    {
        this.mates = mates;
    }

    public void setChildren(List<Famtree> children)
    {
        this.children = children;
    }

    public void setCurrentage(int currentage)
    {
        this.currentage = currentage;
    }

    public void setMarriage(int marriage)
    {
        this.marriage = marriage;
    }

    public void setDivorce(int divorce)
    {
        this.divorce = divorce;
    }

    public void setDeathcause(String deathcause)
    {
        this.deathcause = deathcause;
    }

}
