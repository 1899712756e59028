package top.pelmevel.cnpccurios;

import static org.junit.jupiter.api.Assertions.*;
import static top.pelmevel.cnpccurios.NpcSlotInheritance.*;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.*;
import java.util.stream.Stream;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.common.Mod;

import noppes.npcs.client.renderer.RenderNPCInterface;
import noppes.npcs.entity.EntityNPCInterface;

import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

import top.pelmevel.cnpccurios.client.GuardedNPCLayer;
import top.pelmevel.cnpccurios.client.SafeNPCCuriosLayer;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.CuriosRendererRegistry;
import top.theillusivec4.curios.api.client.ICurioRenderer;
import top.theillusivec4.curios.api.type.ISlotType;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.common.capability.CurioInventoryCapability.CurioInventoryWrapper;
import top.theillusivec4.curios.common.data.CuriosEntityManager;
import top.theillusivec4.curios.common.inventory.CurioStacksHandler;
import top.theillusivec4.curios.common.inventory.DynamicStackHandler;

/**
 * Runs under the mixin host, so the mod's mixins apply as in the game.
 */
class CNPCcuriosTest {
    private final EntityNPCInterface npc = new EntityNPCInterface();
    private final PlayerModel<EntityNPCInterface> model = new PlayerModel<>();
    private final RenderNPCInterface<EntityNPCInterface, PlayerModel<EntityNPCInterface>> renderer =
            new RenderNPCInterface<>(new EntityRendererProvider.Context(), model, 0.5F);
    private final List<RenderLayer<EntityNPCInterface, PlayerModel<EntityNPCInterface>>> layers = renderer.layers();
    private final PoseStack pose = new PoseStack();
    private final List<SlotContext> drawn = new ArrayList<>();

    @Test
    void startConstructsModAndAppliesMixins() throws Exception {
        assertEquals("cnpccurios", CNPCcurios.class.getAnnotation(Mod.class).value());
        CNPCcurios.class.getConstructor().newInstance();
        for (Class<?> target : List.of(RenderNPCInterface.class, CurioInventoryWrapper.class)) {
            assertTrue(Stream.of(target.getDeclaredMethods()).anyMatch(m -> m.getName().contains("cnpccurios$")));
        }
    }

    @Test
    void curiosLayerAddedAndKeptInFront() {
        var ours = layers.get(0);
        assertInstanceOf(SafeNPCCuriosLayer.class, ours);
        layers.add(0, new SafeNPCCuriosLayer<>(renderer));
        render();
        assertSame(ours, layers.get(0));
        layers.remove(ours);
        render();
        assertSame(ours, layers.get(0));
        Iterator<?> unchanged = layers.iterator();
        render();
        unchanged.next();
    }

    @Test
    void curiosDrawnByRenderFlagOrCosmetic() {
        ICurioStacksHandler ring = slot(npc, "ring", 3);
        ring.getRenders().set(1, false);
        ring.getRenders().set(2, false);
        ring.getStacks().setStackInSlot(0, drawing());
        ring.getStacks().setStackInSlot(1, drawing());
        ring.getCosmeticStacks().setStackInSlot(1, drawing());
        ring.getStacks().setStackInSlot(2, drawing());
        render();
        assertEquals(List.of(new SlotContext("ring", npc, 0, false, true),
                new SlotContext("ring", npc, 1, true, false)), drawn);
    }

    @Test
    void slotsPastFlagsOrCosmeticsCountHiddenOrEmpty() {
        var shortCosmetics = new CurioStacksHandler(new DynamicStackHandler("a", 2),
                new DynamicStackHandler("a", 1), NonNullList.withSize(2, true));
        var shortFlags = new CurioStacksHandler(new DynamicStackHandler("b", 2),
                new DynamicStackHandler("b", 2), NonNullList.withSize(1, true));
        inv(npc).getCurios().putAll(Map.of("a", shortCosmetics, "b", shortFlags));
        shortCosmetics.getStacks().setStackInSlot(1, drawing());
        shortFlags.getStacks().setStackInSlot(1, drawing());
        shortFlags.getCosmeticStacks().setStackInSlot(1, drawing());
        render();
        assertEquals(Set.of(new SlotContext("a", npc, 1, false, true), new SlotContext("b", npc, 1, true, false)),
                new HashSet<>(drawn));
    }

    @Test
    void throwingRenderersSkippedLoggedOnceAndStateRestored() {
        ICurioStacksHandler ring = slot(npc, "ring", 3);
        ring.getStacks().setStackInSlot(0, wrecking(new IllegalStateException()));
        ring.getStacks().setStackInSlot(1, wrecking(new NoClassDefFoundError()));
        ring.getStacks().setStackInSlot(2, drawing());
        String before = state();
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log));
        try {
            render();
            render();
        } finally {
            System.setErr(err);
        }
        assertEquals(2, drawn.size());
        assertEquals(1, log.toString().split(npc.getUUID().toString(), -1).length - 1);
        assertEquals(before, state());
    }

    @Test
    void otherErrorsPropagateAfterRestore() {
        slot(npc, "ring", 1).getStacks().setStackInSlot(0, wrecking(new Error("fatal")));
        String before = state();
        assertThrows(Error.class, this::render);
        assertEquals(before, state());
    }

    @Test
    void guardedLayerPassesArgumentsAndIsolatesDelegate() {
        List<Object> got = new ArrayList<>();
        MultiBufferSource buffer = new MultiBufferSource() {
        };
        new GuardedNPCLayer<>(renderer, new RenderLayer<>(renderer) {
            @Override
            public void render(PoseStack p, MultiBufferSource b, int light, EntityNPCInterface entity,
                               float f1, float f2, float f3, float f4, float f5, float f6) {
                got.addAll(List.of(p != pose, b, light, entity, f1, f2, f3, f4, f5, f6));
                model.head.xRot = 2.0F;
                throw new IllegalStateException();
            }
        }).render(pose, buffer, 7, npc, 1, 2, 3, 4, 5, 6);
        assertEquals(List.of(true, buffer, 7, npc, 1F, 2F, 3F, 4F, 5F, 6F), got);
        assertEquals(0.0F, model.head.xRot);
    }

    @Test
    void invalidNpcCuriosPlacedFirstFitOrDropped() {
        ICurioStacksHandler ring = slot(npc, "ring", 2);
        ItemStack kept = stack("curios:ring"), moved = stack("curios:ring", "curios:charm", "curios:back");
        ItemStack lost = stack("curios:necklace");
        ring.getStacks().setStackInSlot(0, kept);
        ring.getStacks().setStackInSlot(1, moved);
        slot(npc, "necklace", 1).getStacks().setStackInSlot(0, lost);
        Tag saved = inv(npc).writeTag();
        inv(npc).getCurios().clear();
        slot(npc, "ring", 1);
        ICurioStacksHandler charm = slot(npc, "charm", 2);
        slot(npc, "back", 1);
        inv(npc).readTag(saved);
        assertSame(moved, charm.getStacks().getStackInSlot(0));
        assertEquals(List.of(lost), npc.dropped);
    }

    @Test
    void leftoversEmptyStacksAndPlayersGoTheNormalWay() {
        ICurioStacksHandler ring = slot(npc, "ring", 1);
        inv(npc).loseInvalidStack(stack("curios:ring"));
        inv(npc).loseInvalidStack(ItemStack.EMPTY);
        inv(npc).readTag(new Tag());
        assertTrue(ring.getStacks().getStackInSlot(0).isEmpty());
        assertEquals(List.of(ItemStack.EMPTY), npc.dropped);
        LivingEntity player = new LivingEntity();
        slot(player, "ring", 1);
        Tag saved = new Tag();
        ItemStack stale = stack("curios:ring");
        saved.stacks.put("necklace", List.of(stale));
        inv(player).readTag(saved);
        assertEquals(List.of(stale), player.dropped);
    }

    @Test
    void npcTypesDetectedAndPositivesCounted() {
        clearCache();
        assertEquals(List.of(true, true, false, false, false), Stream.of("customnpcs:customnpc", "customnpcs.npc",
                "customnpcs:chairmount", "customnpcs:npc_projectile", "minecraft:zombie")
                .map(id -> isNpcType(new EntityType<>(id))).toList());
        assertFalse(isNpcType(null));
        assertTrue(isNpc(npc));
        assertEquals(2, cachedNpcTypeCount());
        clearCache();
        assertEquals(0, cachedNpcTypeCount());
    }

    @Test
    void playerSlotsMergedIntoNpcSlots() {
        ISlotType ring = () -> 1, own = () -> 2, back = () -> 1;
        CuriosEntityManager manager = new CuriosEntityManager(Map.of(EntityType.PLAYER,
                Map.of("ring", ring, "back", back)));
        assertEquals(Map.of("ring", own, "back", back), merge(manager, Map.of("ring", own)));
        assertNull(merge(manager, Map.of("ring", own, "back", own)));
        assertNull(merge(null, Map.of()));
        assertNull(merge(new CuriosEntityManager(Map.of()), null));
    }

    @Test
    void placementRule() {
        ItemStack worn = stack("curios:ring"), refusing = stack("curios:ring");
        CuriosApi.registerCurio(refusing.getItem(), context -> false);
        slot(npc, "ring", 2).getStacks().setStackInSlot(0, worn);
        assertTrue(mayPlaceInNpcSlot(npc, "ring", 0, worn));
        assertTrue(mayPlaceInNpcSlot(npc, "ring", 1, ItemStack.EMPTY));
        assertFalse(mayPlaceInNpcSlot(npc, "ring", 1, new ItemStack(worn.getItem())));
        assertFalse(mayPlaceInNpcSlot(npc, "ring", 1, stack("curios:back")));
        assertFalse(mayPlaceInNpcSlot(npc, "ring", 1, refusing));
        assertTrue(isDuplicateEquip(npc, "neck", 0, worn));
        assertFalse(isDuplicateEquip(npc, "ring", 0, worn));
    }

    @Test
    void duplicateCuriosRemovedAfterTheFirst() {
        Item item = new Item("ring", "curios:ring");
        ItemStack first = new ItemStack(item);
        ICurioStacksHandler ring = slot(npc, "ring", 2), charm = slot(npc, "charm", 1);
        ring.getStacks().setStackInSlot(0, first);
        ring.getStacks().setStackInSlot(1, new ItemStack(item));
        charm.getStacks().setStackInSlot(0, new ItemStack(item));
        removeDuplicateCurios(npc);
        assertEquals(List.of(first, ItemStack.EMPTY, ItemStack.EMPTY), List.of(ring.getStacks().getStackInSlot(0),
                ring.getStacks().getStackInSlot(1), charm.getStacks().getStackInSlot(0)));
        assertTrue(npc.updateClient);
        npc.updateClient = false;
        removeDuplicateCurios(npc);
        assertFalse(npc.updateClient);
    }

    private void render() {
        renderer.render(npc, 0.0F, 1.0F, pose, null, 15);
    }

    private static CurioInventoryWrapper inv(LivingEntity wearer) {
        return (CurioInventoryWrapper) CuriosApi.getCuriosInventory(wearer).orElseThrow();
    }

    private static ICurioStacksHandler slot(LivingEntity wearer, String id, int size) {
        ICurioStacksHandler handler = new CurioStacksHandler(id, size);
        inv(wearer).getCurios().put(id, handler);
        return handler;
    }

    private static ItemStack stack(String... tags) {
        return new ItemStack(new Item("curio", tags));
    }

    private static ItemStack curio(ICurioRenderer renderer) {
        ItemStack stack = stack("curios:ring");
        CuriosRendererRegistry.register(stack.getItem(), renderer);
        return stack;
    }

    /**
     * Records the slot drawn; its pose must be a fresh copy, which it then moves.
     */
    private ItemStack drawing() {
        return curio((s, context, p, parent, b, light, f1, f2, f3, f4, f5, f6) -> {
            assertNotSame(pose, p);
            assertEquals(new Matrix4f(), p.last().pose());
            p.last().pose().translate(1.0F, 0.0F, 0.0F);
            drawn.add(context);
        });
    }

    private ItemStack wrecking(Throwable error) {
        return curio((s, context, p, parent, b, light, f1, f2, f3, f4, f5, f6) -> {
            model.young = model.riding = model.crouching = true;
            model.attackTime = 1.0F;
            model.leftArmPose = model.rightArmPose = HumanoidModel.ArmPose.ITEM;
            model.head.xRot = model.jacket.xScale = 2.0F;
            model.jacket.visible = false;
            model.jacket.skipDraw = true;
            RenderSystem.setShaderColor(0.0F, 0.0F, 0.0F, 0.0F);
            if (error instanceof Error e) {
                throw e;
            }
            throw (RuntimeException) error;
        });
    }

    private String state() {
        return List.of(model.young, model.riding, model.attackTime, model.crouching, model.leftArmPose,
                model.rightArmPose, model.head.storePose(), model.jacket.xScale, model.jacket.visible,
                model.jacket.skipDraw, Arrays.toString(RenderSystem.getShaderColor()), pose.last().pose()).toString();
    }
}
